package cn.fenlavo.qfhx;

/** Process-wide UI state shared between screens. */
public class AppConfig {
    /** The jokes tab showing: 1 or 2. */
    public static int currentTab = 1;
    /** 1 while a timed chat grab is running. */
    public static int timeGrabState = 0;
}
