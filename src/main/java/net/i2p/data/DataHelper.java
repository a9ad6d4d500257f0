package net.i2p.data;

public class DataHelper {
    /** Removes each tag and any leftover &lt;, &gt;, " or ', so the text is safe inside an attribute. */
    public static String stripHTML(String s) {
        return s.replaceAll("<[^>]*>", "").replaceAll("[<>\"']", "");
    }
}
