package com.prirerio.android.sdk.bean;

/**
 * An EMV application that the terminal supports, with its terminal action codes.
 */
public class Application {

    private final String name;
    private final String aid;
    private final String version;
    private final String tacOnline;
    private final String tacDenial;
    private final String tacDefault;

    public Application(String name, String aid, String version, String tacOnline, String tacDenial, String tacDefault) {
        this.name = name;
        this.aid = aid;
        this.version = version;
        this.tacOnline = tacOnline;
        this.tacDenial = tacDenial;
        this.tacDefault = tacDefault;
    }

    @Override
    public String toString() {
        return "Application{name='" + name + "', aid='" + aid + "', version='" + version + "', tacOnline='" + tacOnline
                + "', tacDenial='" + tacDenial + "', tacDefault='" + tacDefault + "'}";
    }
}
