/*
 * Describes a set of device log files: a count plus an array of LogFile entries, each with a name,
 * a type, a size and a modification time. file_num is stored separately, and nothing ties it to
 * files.length. LogFile implements Parcelable, so single entries or arrays can be rebuilt from a
 * Parcel through CREATOR.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class DeviceLogFileBean {

	public int file_num;
	public LogFile[] files;

	public int getFile_num() {
		return file_num;
	}

	public LogFile[] getFiles() {
		return files;
	}

	public void setFile_num(int file_num) {
		this.file_num = file_num;
	}

	public void setFiles(LogFile[] files) {
		this.files = files;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" for a null array and uses each LogFile's own toString for
		// its elements.
		return "DeviceLogFileBean [file_num=" + file_num + ", files=" + Arrays.toString(files) + "]";
	}

	public static class LogFile implements Parcelable {

		public String name;
		public String type;
		public long size;
		public long mtime;

		public long getMtime() {
			return mtime;
		}

		public String getName() {
			return name;
		}

		public long getSize() {
			return size;
		}

		public String getType() {
			return type;
		}

		public void setMtime(long mtime) {
			this.mtime = mtime;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setSize(long size) {
			this.size = size;
		}

		public void setType(String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return "FileHandler [name=" + name + ", type=" + type + ", size=" + size + ", mtime=" + mtime + "]";
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order must match the read order in the Parcel constructor: two strings,
			// then two longs. Reordering either side shifts every field read after the change.
			dest.writeString(name);
			dest.writeString(type);
			dest.writeLong(size);
			dest.writeLong(mtime);
		}

		public LogFile(Parcel parcel) {
			name = parcel.readString();
			type = parcel.readString();
			size = parcel.readLong();
			mtime = parcel.readLong();
		}

		/**
		 * Lets entries be built field by field; name and type stay null, and size and mtime stay
		 * 0, until set.
		 */
		public LogFile() {

		}

		public static final Parcelable.Creator<LogFile> CREATOR = new Parcelable.Creator<LogFile>() {

			@Override
			public LogFile createFromParcel(Parcel source) {
				return new LogFile(source);
			}

			@Override
			public LogFile[] newArray(int size) {
				return new LogFile[size];
			}
		};
	}
}
