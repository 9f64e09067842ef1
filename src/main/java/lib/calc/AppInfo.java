package lib.calc;

/**
 * One entry of the other-apps list: shown name, store package and icon drawable.
 */
public class AppInfo {

	private final String name;
	private final String packageName;
	/**
	 * image is a drawable resource id. All three fields are fixed once constructed.
	 */
	private final int image;

	public AppInfo(String name, String packageName, int image) {
		this.name = name;
		this.packageName = packageName;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getImage() {
		return image;
	}
}
