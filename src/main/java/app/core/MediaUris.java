/*
 * Three media kinds whose toString returns the label given at construction.
 */
package app.core;

public enum MediaUris {
	Media_Image("image"), Media_Audio("audio"), Media_vedio("video"),;
	public String label = null;
	private MediaUris(String label) {
		this.label = label;
	}
	public String toString() {
		return label;
	}
}
