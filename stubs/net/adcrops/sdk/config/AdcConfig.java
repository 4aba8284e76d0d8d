/* Stand-in for the adcrops SDK's settings (no registry serves the SDK): the user and ad ids. */
package net.adcrops.sdk.config;

public class AdcConfig {
    private String sad;
    private String suid;

    public void setSad(String sad) {
        this.sad = sad;
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }

    public String getSad() {
        return sad;
    }

    public String getSuid() {
        return suid;
    }
}
