/*
 * Defines the single ticket kind TV and two nested helpers for calling tickets. TicketTextBuilder
 * copies the primary colours from the theme returned by DeviceAuth.getTheme. It turns a list of
 * messages into one spannable line in which an icon stands before each message. TicketMessage
 * holds one ticket called to one desk, with its fields filled from JSON. Its toString fills a
 * per-language template with the ticket prefix and desk name. getSpeechText returns the given
 * speech text, or builds a comma-separated phrase for Arabic when none is given. Alongside the
 * JSON fields it keeps local called and active flags, a lazily stamped creation time and an ISO
 * language code that stays null until initIsoLanguage runs.
 */
package app.display.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import app.device.DeviceAuth;
import app.model.settings.NamedEntity;
import app.model.settings.Theme.ThemeColors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.orhanobut.logger.Logger;

public enum TicketType {
    @SerializedName("tv") TV
    ;

    /**
     * The colours are copied as ints when the builder is made, so a builder keeps the colours it
     * started with.
     */
    public static class TicketTextBuilder {

        private int primaryColor;
        private int primaryTextColor;

        /**
         * Never null after construction, because a null list becomes an empty one; a non-null list
         * is stored as given, not copied, so later changes to it show up here.
         */
        private List<String> messages;

        public TicketTextBuilder(Context context, List<String> messages) {
            ThemeColors themeColors = DeviceAuth.getTheme(context).getColors();

            this.messages = messages == null ? new ArrayList<>() : messages;

            // Color.parseColor throws if either colour string is missing or can't be parsed, so
            // the builder can't be built from such a theme.
            this.primaryColor = themeColors.getPrimaryColorValue();
            this.primaryTextColor = themeColors.getPrimaryTextColorValue();
        }

        public int getPrimaryColor() {
            return primaryColor;
        }

        /**
         * Joins the messages as " § msg " segments and, when an icon is given, places it over
         * every section sign. Example: messages [A, B] give " § A  § B ", with image spans at
         * indices 1 and 6. With a null icon the literal signs stay, and with no messages the
         * result is empty. A section sign inside a message also gets an icon, since every sign is
         * covered.
         */
        public Spannable spannableWithIcon(Drawable icon) {
            StringBuilder builder = new StringBuilder();
            for(String msg : messages) {
                builder.append(String.format(" \u00A7 %s ", msg));
            }

            String text = builder.toString();
            Spannable sb = new SpannableString(text);
            if(icon != null) {
                // Each section sign is covered by the icon, then masked so the next one is found
                while (text.indexOf('\u00A7') != -1) {
                    ImageSpan span = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
                    int index = text.indexOf('\u00A7');
                    sb.setSpan(span, index, index + 1, 0);
                    // The mask is one character, like the sign, so each index found in text still
                    // matches the same position in sb, which keeps the unmasked text.
                    text = text.substring(0, index) + "|" + text.substring(index + 1);
                }
            }

            return sb;
        }

        public int getPrimaryTextColor() {
            return primaryTextColor;
        }

        public boolean hasMessages() {
            return messages.size() > 0;
        }
    }

    /**
     * The annotated fields come from JSON; spelledOut, active, called and isoLanguage have no
     * annotations and start from the values given here.
     */
    public static class TicketMessage extends NamedEntity {

        @SerializedName("ticketNumber")
        @Expose
        private String ticketNumber;

        @SerializedName("language")
        @Expose
        private String language;

        @SerializedName("textToSpeech")
        @Expose
        private String textToSpeech;

        @SerializedName("service")
        @Expose
        private String service;

        /**
         * When reading JSON, either the key groupOfServices or groupOfService fills this field.
         */
        @SerializedName(value = "groupOfServices", alternate="groupOfService")
        @Expose
        private NamedEntity groupOfServices;

        @SerializedName("desk")
        @Expose
        private NamedEntity desk;

        @SerializedName("voice")
        @Expose
        private VoiceSettings voice;

        /**
         * Set by setCreatedAt or, if still null, stamped with the current time on the first call
         * to getCreatedAtMillis.
         */
        private Date createdAt;

        /**
         * When true, the ticket prefix and desk name are written one character at a time, each
         * followed by a comma.
         */
        private boolean spelledOut = false;
        private boolean active = true;
        /**
         * Both flags only move one way: markCalled sets called and markInactive clears active, and
         * no method here sets them back.
         */
        private boolean called = false;
        private String isoLanguage;

        /**
         * Each template takes the ticket prefix first and the desk name second as its two %s
         * arguments.
         */
        private static final HashMap<String, String> MESSAGE_TEMPLATES = new HashMap<String, String>() {
            {
                put("en", "Ticket number,  %s go to desk %s");
                put("en-GB", "Ticket number %s go to desk %s");
                put("ru", "Посетитель с номером талона %s, подойдите к окошку %s");
                put("de", "Ticketnummer %s - gehen Sie zum Schalter %s"); // Deutsch
                put("fr", "Numéro de ticket %s allez au guichet %s"); // Français
                put("es", "Número de vale %s vaya al mostrador %s"); // Español
                put("es-MX", "Ticket número %s, favor de pasar a la ventanilla %s"); // Español (México)
                put("fr-CA", "Numéro de billet %s allez au comptoir %s"); // Français (Canada)
                put("pt", "Senha número %s vá para o balcão %s"); // Português
                put("pt-BR", "Tíquete número %s dirija-se ao guichê %s"); // Português (Brasil)
                put("pl", "Bilet o numerze %s \u2013 stanowisko %s"); // Polski
                put("tr", "%s bilet numarası %s numaralı bankoya git"); // Türkçe
                put("it", "Numero del biglietto %s andare alla biglietteria %s"); // Italiano
                put("nl", "Nummer %s naar balie %s"); // Nederlands
                put("zh-Hans", "票号 %s 请去服务台 %s"); // 简体中文
                put("zh-TW", "%s 號請到 %s 號櫃臺"); // 繁體中文
                put("zh-HK", "票號 %s 請前往 %s 號櫃檯"); // 中文（香港）
                put("ko", "티켓 번호 %s %s 번 데스크로 가세요"); // 한국어
                put("ja", "チケット番号 %s はデスク %s へ"); // 日本語
                put("ar", "\u062a\u064e\u0630\u0652\u0643\u0650\u0631\u064e\u0647\u0652 \u0631\u064e\u0642\u0645\u0652, %s, \u0645\u064e\u0643\u0652\u062a\u064e\u0628\u064f, %s"); // العربية
                put("he", " כרטיס מספר%s עובר למדור %s"); // עברית
                put("th", "\u0e2b\u0e21\u0e32\u0e22\u0e40\u0e25\u0e02\u0e15\u0e31\u0e4b\u0e27 %s \u0e44\u0e1b\u0e17\u0e35\u0e48\u0e42\u0e15\u0e4a\u0e30 %s"); // ไทย
                put("id", "Nomor tiket %s ke meja %s"); // Bahasa Indonesia
                put("hi", "टिकट नंबर %s डेस्क पर जाएँ %s"); // हिन्दी
                put("sv", "Kölapp nummer %s gå till kassa %s"); // Svenska
                put("no", "Billettnummer %s gå til skranke %s"); // Norsk
                put("da", "Billetnummer %s gå til skranke %s"); // Dansk
                put("fi", "Lippunumero %s \u2013 siirry tiskille %s"); // Suomi
                put("el", "Αριθμός εισιτηρίου %s μετάβαση στο τμήμα %s"); // Ελληνικά
                put("cs", "Lístek číslo %s na přepážku %s"); // Čeština
                put("sk", "Dr\u017eite\u013e l\u00edstka \u010d. %s, prejdite k priehradke %s");
                put("ro", "Bonul cu num\u0103rul %s la ghi\u0219eul %s");
                put("hu", "Jegyszám %s menjen a következő ablakhoz: %s");
            }
        };

        /**
         * Without spelling out, a number made of letters, optional zeros and then digits loses the
         * zeros, so "A007" gives "A7". A number not of that shape, such as "12" or "A7B", gives an
         * empty prefix. When spelled out, "A7" gives "A,7,". A null ticketNumber would throw,
         * which toString prevents by replacing it with an empty string first.
         */
        private String buildTicketPrefix() {
            String result = "";
            if(!spelledOut) {
                Matcher m = Pattern.compile("([a-z]+)0*([\\d]+)", Pattern.CASE_INSENSITIVE).matcher(ticketNumber);
                if (m.matches()) {
                    result += m.group(1);
                    result += m.group(2);
                }
            }
            else {
                StringBuilder sb = new StringBuilder();
                for(int i = 0; i<ticketNumber.length(); i++) {
                    sb.append(ticketNumber.charAt(i));
                    sb.append(",");
                }
                result = sb.toString();
            }

            return result;
        }

        /**
         * Accepts an optional minus sign, digits and an optional decimal part, so "12", "-3" and
         * "4.5" pass while "+1", "1." and "" fail. Throws on null.
         */
        public static boolean isNumeric(String strNum) {
            return strNum.matches("-?\\d+(\\.\\d+)?");
        }

        /**
         * Returns null for a null or empty array. Null elements add no text but still get their
         * separators, so [a, null, b] with ',' gives "a,,b". The capacity guess taken from the
         * first element only affects allocation.
         */
        public static String join(Object[] items, char strSeparator){
            if (items == null) return null;

            int arraySize = items.length;

            if (arraySize <= 0) return null;
            int averageSize = (items[0] == null ? 16 : items[0].toString().length()) + 1;

            StringBuffer stringBuffer = new StringBuffer(arraySize * averageSize);

            for (int i = 0; i < arraySize; i++) {

                if (i > 0) stringBuffer.append(strSeparator);
                if (items[i] != null) stringBuffer.append(items[i]);

            }

            return stringBuffer.toString();
        }

        // Like join, but puts no separator between two neighbouring numeric parts
        public static String joinSmart(Object[] items, char strSeparator){
            if (items == null) return null;

            int arraySize = items.length;

            if (arraySize <= 0) return null;
            int averageSize = (items[0] == null ? 16 : items[0].toString().length()) + 1;

            StringBuffer stringBuffer = new StringBuffer(arraySize * averageSize);

            for (int i = 0; i < arraySize; i++) {

                // String.valueOf turns a null element into "null", which is not numeric, so a
                // separator stays next to it. Example: ["1","2","A","3"] with ',' gives "12,A,3".
                if (i > 0 && (!isNumeric(String.valueOf(items[i-1])) || !isNumeric(String.valueOf(items[i])))) stringBuffer.append(strSeparator);
                if (items[i] != null) stringBuffer.append(items[i]);

            }

            return stringBuffer.toString();
        }

        public NamedEntity getDesk() {
            return desk;
        }

        public NamedEntity getGroupOfServices() {
            return groupOfServices;
        }

        public String getLanguage() {
            return language;
        }

        public String getIsoLanguage() {
            return isoLanguage;
        }

        public String getService() {
            return service;
        }

        /**
         * Requires a non-null desk and language, since the first log call and the language check
         * dereference them. For Arabic with no speech text it builds the fixed opening, the ticket
         * letters split by commas, the number without leading zeros, a fixed word and then the
         * desk. Example: ticket "AB012" and desk "5" give the opening, then "A,B,12,", the word,
         * then ",5".
         */
        public String getSpeechText() {
            Log.e("tet get desk getName ", getDesk().getName() + "" + "   - ");

            Log.e("tet ticketNo ", ticketNumber + "" + "   - ");
            Log.e("tet toString()", toString() + "" + "   - ");

            Log.e("tet textToSpeech", textToSpeech + "" + "   - ");

            // Outside "ar" the given text is used as is, even when empty or missing; for "ar" a
            // missing or empty text is rebuilt below.
            if(!language.equals("ar") || (textToSpeech != null && !textToSpeech.equals(""))) {
                return textToSpeech;
            }

            String result = "";
            String name = "";

            // If the ticket number isn't letters, zeros and then digits, name and result stay
            // empty and the phrase keeps only the fixed parts and the desk.
            Matcher m = Pattern.compile("([a-z]+)0*([\\d]+)", Pattern.CASE_INSENSITIVE).matcher(ticketNumber);
            if (m.matches()) {
                name += m.group(1);
                result += m.group(2);
            }

            // Ticket letters are split by commas so they are spoken one by one
            String firstPart = "\u062a\u064e\u0630\u0652\u0643\u0650\u0631\u064e\u0647\u0652 \u0631\u064e\u0642\u0645\u0652,";

            // split("") gives no empty leading part, so every letter is kept.
            String speech = firstPart + join(name.split(""), ',');
            speech += "," + result + ",";
            speech += "\u0645\u064e\u0643\u0652\u062a\u064e\u0628\u064f";
            speech +=  ",";
            try {
                // A desk name made only of digits is appended whole, so "12" stays one number.
                // Other names are split into characters, and joinSmart keeps runs of digits
                // together, so "B12" gives "B,12".
                if (isNumeric(desk.getName())) {
                    speech += desk.getName();
                } else {

                    speech += joinSmart(desk.getName().split(""), ',');
                    Log.e("tet x  ", speech + "" + "   - ");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                speech += desk.getName() != null ? desk.getName() : "";
                Log.e("tet x  ", speech + "" + "   - ");
            }
            return speech;
        }

        public String getTicketNumber() {
            return ticketNumber;
        }

        /**
         * Once stamped, the time stays fixed, so repeated calls return the same value.
         */
        public long getCreatedAtMillis()
        {
            if(createdAt == null) createdAt = new Date();
            return createdAt.getTime();
        }

        public VoiceSettings getVoice() {
            return voice;
        }

        public boolean isCalled() {
            return called;
        }

        public boolean isActive() {
            return active;
        }

        public void markCalled() {
            this.called = true;
        }

        public void markInactive() {
            this.active = false;
        }

        /**
         * Changing the language does not update isoLanguage; initIsoLanguage must run again.
         */
        public void setLanguage(String language) {
            this.language = language;
        }

        /**
         * Builds the displayed call text. Example: language "nl", ticket "A007" and desk "3" give
         * "Nummer A7 naar balie 3".
         */
        @Override
        public String toString() {
            // Writes the empty string back into the field, so getTicketNumber also returns ""
            // afterwards.
            if(ticketNumber == null) ticketNumber = "";

            String deskName = "";
            if(desk != null && desk.getName() != null) {
                    deskName = desk.getName();
                if (this.spelledOut) {

                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < deskName.length(); i++) {
                        sb.append(deskName.charAt(i));
                        sb.append(",");
                    }
                    deskName = sb.toString();
                }

            }

            Locale l = Locale.getDefault();

            // Keys must match exactly, so a null language, "EN" or "en-US" all fall back to the
            // "en" template.
            String format = MESSAGE_TEMPLATES.get(MESSAGE_TEMPLATES.get(language) == null ? "en" : language);
            String result = String.format(l, format, buildTicketPrefix(), deskName);

            return result;
        }

        public void setCreatedAt(Date createdAt) {
            this.createdAt = createdAt;
        }

        /**
         * Converts language into a three-letter ISO 639-2 code through Locale, so "de" becomes
         * "deu". If getISO3Language finds no code it throws MissingResourceException, and the
         * English code is used instead. A null language makes new Locale throw
         * NullPointerException, which is not caught here. Returns this so the call can be chained.
         */
        public TicketMessage initIsoLanguage() {
            try {
                Locale l = new Locale(language);
                isoLanguage = l.getISO3Language();
            }
            catch (MissingResourceException ex) {
                isoLanguage = Locale.ENGLISH.getISO3Language();
                Logger.e("Error: %s \nLanguage set to %s", ex.getMessage(), isoLanguage);
            }
            return this;
        }

        /**
         * Voice parameters read from the message's JSON "voice" object; they have getters but no
         * setters.
         */
        public class VoiceSettings {
            @SerializedName("pitch")
            @Expose
            private float pitch;
            @SerializedName("rate")
            @Expose
            private float rate;
            @SerializedName("volume")
            @Expose
            private int volume;
            @SerializedName("index")
            @Expose
            private int index;

            public int getIndex() {
                return index;
            }

            public float getPitch() {
                return pitch;
            }

            public float getRate() {
                return rate;
            }
        }
    }
}
