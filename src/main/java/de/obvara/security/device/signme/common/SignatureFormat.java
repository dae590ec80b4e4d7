/*
 * Lists the sign-me signature formats, each with its API id and a flag that marks basic formats;
 * CMS_BASIC is declared basic.
 */
package de.obvara.security.device.signme.common;

public enum SignatureFormat {
    CMS_BASIC("CMS_BASIC_1", true),
    CMS_PKCS7("CMS_PKCS7_1", false),
    CMS4PDF("CMS4PDF_1", false),
    CADES("CADES_1", false),
    CADES4PADES("CADES4PADES_1", false);

    private String id;

    private boolean basic;

    SignatureFormat(String id, boolean basic) {
        this.id = id;
        this.basic = basic;
    }

    public String getId() {
        return id;
    }

    public boolean isBasic() {
        return basic;
    }

    /**
     * Enum constants are single shared instances, so this changes the flag for every user of the
     * constant in the JVM.
     */
    public void setBasic(boolean basic) {
        this.basic = basic;
    }

}
