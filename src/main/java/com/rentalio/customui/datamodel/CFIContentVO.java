package com.rentalio.customui.datamodel;

/**
 * One CFI entry of a CFI index item.
 */
public class CFIContentVO {

    private String cFI;

    public String getCFI() {
        return cFI;
    }

    public void setCFI(String cFI) {
        this.cFI = cFI;
    }
}
