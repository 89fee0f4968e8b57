/*
 * Holds a companion name, a Bluetooth address and a serial number, each an empty string until it
 * is set. The fields are public, so the getters and setters are only one way to reach them.
 */
package unnamed;

public class DeviceInfo {
    public String companionName = "";
    public String btAddress = "";
    public String serialNumber = "";

    public String getCompanionName() {
        return this.companionName;
    }

    public void setCompanionName(String companionName) {
        this.companionName = companionName;
    }

    public String getBtAddress() {
        return this.btAddress;
    }

    public void setBtAddress(String btAddress) {
        this.btAddress = btAddress;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
