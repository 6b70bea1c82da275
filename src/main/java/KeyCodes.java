/*
Key codes of the phone's keys that have no game action, and the phone family.
 */
public final class KeyCodes {
    public static final int leftSoftKey=-6;
    public static final int rightSoftKey=-7;
    // The centre of the joystick; it also reports FIRE.
    public static final int fireKey=-5;
    // The key under the select label.
    public static final int select=leftSoftKey;
    // The clear key and the key under the back label.
    public static final int backLeft=-8;
    public static final int backRight=rightSoftKey;
    /**
     * Read once, when the class loads.
     */
    public static final String platform=platform(System.getProperty("microedition.platform"));

    private static String platform(String name) {
        // An absent property gives an empty string, never null.
        if (name==null) return "";
        // Siemens phones name themselves "SIE-..."
        if (name.toUpperCase().startsWith("SIE")) return "Siemens";
        return name;
    }
}
