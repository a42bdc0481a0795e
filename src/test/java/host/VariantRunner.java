package host;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a test class on the resources of a build variant (src/variants/NAME, packaged by build/aar.sh to
 * target/variants/NAME/resources.ap_), as a product flavor's build would: named by {@link Variant} on the
 * class, or by -Dvariant=NAME; the default resources otherwise.
 */
public class VariantRunner extends RobolectricTestRunner {
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Variant {
        String value();
    }

    private final String variant;

    public VariantRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        Variant v = testClass.getAnnotation(Variant.class);
        variant = v != null ? v.value() : System.getProperty("variant", "");
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties p = new Properties();
        p.putAll(super.getBuildSystemApiProperties()); // Robolectric caches the original
        if (!variant.isEmpty() && !variant.equals("default")) {
            File apk = new File(new File(p.getProperty("android_resource_apk")).getParentFile(), "variants/" + variant + "/resources.ap_");
            if (!apk.isFile()) throw new IllegalArgumentException("no such variant: " + variant);
            p.setProperty("android_resource_apk", apk.getPath());
        }
        return p;
    }
}
