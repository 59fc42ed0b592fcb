/*
 * Holds the same four strings, driver_Name, driver_Id, licence and org_Name, on the T809_0x1200
 * body, but sets messageID to 0x120C. The setters accept null, and toString prints null for any
 * field never set.
 */
package cn.com.allevel.vms.protocols.tcp.T809.messageBody;

public class T809_0x120C extends T809_0x1200 {

	private String driver_Name;
	
	private String driver_Id;
	
	private String licence;
	
	private String org_Name;
	
	
	public T809_0x120C() {
		super();
		this.messageID = 0x120C;
	}

	public String getDriver_Name() {
		return driver_Name;
	}

	public String getDriver_Id() {
		return driver_Id;
	}

	public String getLicence() {
		return licence;
	}

	public String getOrg_Name() {
		return org_Name;
	}

	public void setDriver_Name(String driver_Name) {
		this.driver_Name = driver_Name;
	}

	public void setDriver_Id(String driver_Id) {
		this.driver_Id = driver_Id;
	}

	public void setLicence(String licence) {
		this.licence = licence;
	}

	public void setOrg_Name(String org_Name) {
		this.org_Name = org_Name;
	}

	@Override
	public String toString() {
		return "T809_0x120C [driver_Name=" + driver_Name + ", driver_Id=" + driver_Id + ", licence=" + licence
				+ ", org_Name=" + org_Name + "]";
	}

	
	
}
