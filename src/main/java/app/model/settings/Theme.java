/*
 * Describes a colour theme with one section each for tv, tablet, desk and mobile, plus a locked
 * flag. Each section holds colour strings that the get...Value methods turn into Android colour
 * ints with Color.parseColor. fromJson reads a theme with the shared Gson. createDefault builds a
 * theme with all four sections and their colour objects present, but with only some colours set in
 * each. Each level's toString writes that level back to JSON.
 */
package app.model.settings;

import android.graphics.Color;

import app.config.AppConfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Theme extends NamedEntity {

    @SerializedName("tv")
    @Expose
    private ThemeSection tv;

    @SerializedName("tablet")
    @Expose
    private ThemeSection tablet;

    @SerializedName("desk")
    @Expose
    private ThemeSection desk;

    @SerializedName("mobile")
    @Expose
    private ThemeSection mobile;

    @SerializedName("locked")
    @Expose
    private boolean locked;

    /**
     * colors stays null when a parsed section has no "colors" key, so getColors callers must
     * check.
     */
    public static class ThemeSection {

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("active")
        @Expose
        private boolean active;

        @SerializedName("colors")
        @Expose
        private ThemeColors colors;

        public ThemeColors getColors() {
            return colors;
        }

        @Override
        public String toString() {
            return AppConfig.getGson().toJson(this, ThemeSection.class);
        }
    }

    /**
     * Colours stay strings until one is asked for. Each get...Value call parses again and throws
     * if the string is missing or Color.parseColor can't read it.
     */
    public static class ThemeColors {

        @SerializedName("primaryColor")
        @Expose
        private String primaryColor;

        @SerializedName("primaryTextColor")
        @Expose
        private String primaryTextColor;

        @SerializedName("activeColor")
        @Expose
        private String activeColor;

        @SerializedName("activeTextColor")
        @Expose
        private String activeTextColor;

        @SerializedName("bgColor")
        @Expose
        private String bgColor;

        @SerializedName("textColor")
        @Expose
        private String textColor;

        @SerializedName("accentColor")
        @Expose
        private String accentColor;

        @SerializedName("accentTextColor")
        @Expose
        private String accentTextColor;

        public int getAccentColorValue() {
            return Color.parseColor(accentColor);
        }

        public int getActiveColorValue() {
            return Color.parseColor(activeColor);
        }

        public int getActiveTextColorValue() {
            return Color.parseColor(activeTextColor);
        }

        public int getBgColorValue() {
            return Color.parseColor(bgColor);
        }

        public int getPrimaryColorValue() {
            return Color.parseColor(primaryColor);
        }

        public int getPrimaryTextColorValue() {
            return Color.parseColor(primaryTextColor);
        }

        public void setAccentColor(String accentColor) {
            this.accentColor = accentColor;
        }

        public void setAccentTextColor(String accentTextColor) {
            this.accentTextColor = accentTextColor;
        }

        public void setActiveColor(String activeColor) {
            this.activeColor = activeColor;
        }

        public void setActiveTextColor(String activeTextColor) {
            this.activeTextColor = activeTextColor;
        }

        public void setBgColor(String bgColor) {
            this.bgColor = bgColor;
        }

        public void setPrimaryColor(String primaryColor) {
            this.primaryColor = primaryColor;
        }

        public void setPrimaryTextColor(String primaryTextColor) {
            this.primaryTextColor = primaryTextColor;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        @Override
        public String toString() {
            return AppConfig.getGson().toJson(this, ThemeColors.class);
        }
    }

    /**
     * Sections missing from the JSON stay null, so getTv, getTablet and getDesk can return null
     * for a parsed theme, unlike for one made by createDefault.
     */
    public static Theme fromJson(String json) {
        return AppConfig.getGson().fromJson(json, Theme.class);
    }

    /**
     * Creates every section and its colours object so the getter chains never meet null. Only some
     * colours are set in each: the tablet has no primary text colour, so calling
     * getTablet().getColors().getPrimaryTextColorValue() on the default theme throws. The tv
     * section sets primary, primary text, active, active text, background and accent.
     */
    public static Theme createDefault()
    {
        Theme theme = new Theme();

        // Each section's name and active flag stay null and false, and locked stays false.
        theme.tv = new ThemeSection(); theme.tv.colors = new ThemeColors();
        theme.tablet = new ThemeSection(); theme.tablet.colors = new ThemeColors();
        theme.desk = new ThemeSection(); theme.desk.colors = new ThemeColors();
        theme.mobile = new ThemeSection(); theme.mobile.colors = new ThemeColors();

        ThemeColors tvColorsTheme = theme.tv.colors;
        tvColorsTheme.setPrimaryColor("#323542");
        tvColorsTheme.setPrimaryTextColor("#F5F5F5");
        tvColorsTheme.setActiveColor("#6BB787");
        tvColorsTheme.setActiveTextColor("#FFFFFF");
        tvColorsTheme.setBgColor("#F3F3F3");
        tvColorsTheme.setAccentColor("#F65B56");

        ThemeColors tabletColorsTheme = theme.tablet.colors;

        tabletColorsTheme.setPrimaryColor("#323542");
        tabletColorsTheme.setAccentColor("#F65B56");
        tabletColorsTheme.setAccentTextColor("#FFFFFF");
        tabletColorsTheme.setBgColor("#F3F3F3");

        ThemeColors deskColorsTheme = theme.desk.colors;
        deskColorsTheme.setPrimaryColor("#323442");
        deskColorsTheme.setPrimaryTextColor("#FFFFFF");
        deskColorsTheme.setAccentColor("#25D18B");
        deskColorsTheme.setAccentTextColor("#FFFFFF");

        ThemeColors mobileColorsTheme = theme.mobile.colors;
        mobileColorsTheme.setPrimaryColor("#323442");
        mobileColorsTheme.setPrimaryTextColor("#FFFFFF");
        mobileColorsTheme.setTextColor("#FFFFFF");
        mobileColorsTheme.setBgColor("#424655");
        mobileColorsTheme.setAccentColor("#F65A56");

        return theme;
    }

    public ThemeSection getDesk() {
        return desk;
    }

    public ThemeSection getTablet() {
        return tablet;
    }

    public ThemeSection getTv() {
        return tv;
    }

    /**
     * Serialises with the declared type Theme, so the output holds the inherited id and name, all
     * four sections and the locked flag.
     */
    @Override
    public String toString() {
        return AppConfig.getGson().toJson(this, Theme.class);
    }
}
