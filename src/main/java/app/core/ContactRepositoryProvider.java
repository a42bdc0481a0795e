/*
 * Static accessors that each return whatever one class's getInstance gives, typed as an interface,
 * so callers depend on CallLogSource, ContactSource, CountrySource or NameResolver rather than on
 * the concrete classes.
 */
package app.core;

import app.calllog.CallLogReader;
import app.calllog.CallLogSource;
import app.calllog.ContactManager;
import app.calllog.ContactSource;
import app.calllog.CountryManager;
import app.calllog.CountrySource;
import app.calllog.NameResolver;
import app.calllog.CityDatabase;

public class ContactRepositoryProvider {
	public static CallLogSource getCallLogSource() {
		return CallLogReader.getInstance();
	}
	public static ContactSource getContactManager() {
		return ContactManager.getInstance();
	}
	public static CountrySource getCountrySource() {
		return CountryManager.getInstance();
	}
	public static NameResolver getCityNameResolver() {
		return CityDatabase.getInstance();
	}
}
