/*
 * Holds the result of a version check: whether a newer version exists, its number and name, and
 * the APK download URL, all read and written through getter/setter pairs.
 */
package zenrevia.yj4.bean;

public class VersionInfo {
	
	//是否有新版本
	private boolean  flag;
	
	//新版本版本号
	private int  newVersion;
	
	//新版本的名称
	private String  versionName;
	
	//新版本的Apk下载地址
	private String apkDownloadUrl;

	public int getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(int newVersion) {
		this.newVersion = newVersion;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getApkDownloadUrl() {
		return apkDownloadUrl;
	}

	public void setApkDownloadUrl(String apkDownloadUrl) {
		this.apkDownloadUrl = apkDownloadUrl;
	}

	/**
	 * The new-version marker; false until set.
	 */
	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	
	
}
