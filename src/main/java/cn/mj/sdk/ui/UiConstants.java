/*
 * Single lazily created holder of two name tables. Each method returns a fixed resource name equal
 * to its own method name.
 */
package cn.mj.sdk.ui;

/**
 * Names of the shared layouts and styles; the views look them up by name at run time.
 */
public class UiConstants {

    private static UiConstants instance;

    /**
     * Final and built with the holder, so getLayout and getStyle always return the same objects.
     */
    private final Layout layout = new Layout();
    private final Style style = new Style();

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized UiConstants get() {
        if (instance == null) {
            instance = new UiConstants();
        }
        return instance;
    }

    public Layout getLayout() {
        return layout;
    }

    public Style getStyle() {
        return style;
    }

    /**
     * Layout names (res/layout).
     */
    public static class Layout {

        public String pb_webview_page() {
            return "pb_webview_page";
        }

        public String pb_loading() {
            return "pb_loading";
        }

        public String pb_tips() {
            return "pb_tips";
        }

        public String pb_dialog_tips() {
            return "pb_dialog_tips";
        }

        public String pb_dialog_help() {
            return "pb_dialog_help";
        }

        public String pb_dialog_hint() {
            return "pb_dialog_hint";
        }
    }

    /**
     * Style names (res/values).
     */
    public static class Style {

        public String pbDialog() {
            return "pbDialog";
        }
    }
}
