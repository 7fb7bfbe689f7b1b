/*
 * Plain holder for one app's package name, label and enabled flag, each with a getter and a setter
 * and no checks.
 */
package app.manager;

public class AppItem {

	private boolean enabled;
	private String packageName;
	private String label;
	
	public String getPackageName() {
		return packageName;
	}
	
	public String getLabel() {
		return label;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
}
