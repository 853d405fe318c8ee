/*
 * Holds the display layout sent by the server: the layout type, display options and a list of
 * scheduled campaigns, with enums that map JSON strings to constants. The nested types mirror the
 * JSON nesting. getActiveCampaign walks the campaigns and uses the private time and day helpers to
 * pick the one that should show now. Those helpers build today's time window from HH:mm:ss strings
 * and match the weekday name, so the result depends on the device clock and default locale.
 */
package app.display.model;

import app.config.AppConfig;
import app.date.DateUtils;
import app.model.settings.NamedEntity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SyncResponse {
    public enum MediaType {
        @SerializedName("video") Video,
        @SerializedName("image") Image,
    }

    public enum ScaleMode {
        @SerializedName("aspectFit") AspectFit,
        @SerializedName("aspectFill") AspectFill,
        @SerializedName("scaleToFill") ScaleToFill,
    }

    public enum ClockFormat {
        @SerializedName("24") H24,
        @SerializedName("12") H12,
    }

    public enum Orientation {
        @SerializedName("portrait") Portrait,
        @SerializedName("landscape") Landscape,
    }

    /**
     * The JSON angle 90 maps to Normal and -90 maps to Reverse; getRotationDegrees turns these
     * back into signed degrees.
     */
    public enum Rotation {
        @SerializedName("90") Normal,
        @SerializedName("-90") Reverse,
    }
    public enum LayoutType {
        @SerializedName("classic") Classic,
        @SerializedName("modern") Modern,
        @SerializedName("modernCurrentTicketHighlight") ModernCurrentTicketHighlight,
        @SerializedName("modernQuarterMedia") ModernQuarterMedia,
        @SerializedName("modernHalfMedia") ModernHalfMedia,
        @SerializedName("vertical") Vertical,
        @SerializedName("verticalMedia") VerticalMedia,
        @SerializedName("fullScreen") FullScreen,
    }

    /**
     * Base for options that can be switched on or off; active is false when the key is absent.
     */
    public class Toggleable   {
        @Expose
        @SerializedName("active")
        private boolean active;

        public boolean isActive() {
            return active;
        }
    }


    public class IdleMedia extends Toggleable {
        @Expose
        @SerializedName("delay")
        private long delay;
        @Expose
        @SerializedName("media")
        private MediaItem media;

        public long getDelay() {
            return delay;
        }

        public MediaItem getMedia() {
            return media;
        }
    }

    public class NewsBar extends Toggleable {
        @Expose
        @SerializedName("direction")
        private String direction;
        @Expose
        @SerializedName("text")
        private List<String> text;

        public List<String> getText() {
            return text;
        }

        /**
         * Returns true only for the exact value ltr and false for any other value. direction must
         * be present, or the call throws a NullPointerException.
         */
        public boolean isLeftToRight() {
            return direction.equals("ltr");
        }
    }

    /**
     * Holds a single value read from whichever of text, url, type or delay is present; if more
     * than one appears, Gson keeps the last one parsed. E fixes how the value is parsed, for
     * example ClockFormat for the clock.
     */
    public class ValueHolder<E> extends Toggleable {
        @Expose
        @SerializedName(value = "text", alternate = {"url", "type", "delay"})
        private E value;

        public E getValue() {
            return value;
        }
    }




    public class MediaItem {
        @Expose
        @SerializedName("type")
        private MediaType type;
        @Expose
        @SerializedName("muted")
        private boolean muted;
        @Expose
        @SerializedName("urls")
        private List<String> urls;
        @Expose
        @SerializedName("duration")
        private long duration;
        @Expose
        @SerializedName("gravity")
        private ScaleMode gravity;

        public long getDuration() {
            return duration;
        }

        public ScaleMode getGravity() {
            return gravity;
        }

        public MediaType getType() {
            return type;
        }

        public List<String> getUrls() {
            return urls;
        }

        public boolean isMuted() {
            return muted;
        }
    }

    /**
     * Display settings: title, logo and clock as switchable values, text labels, rotation,
     * orientation and a default media string.
     */
    public class DisplayOptions {
        @Expose
        @SerializedName("title")
        private ValueHolder<String> title;
        @Expose
        @SerializedName("logo")
        private ValueHolder<String> logo;
        @Expose
        @SerializedName("clock")
        private ValueHolder<ClockFormat> clock;
        @Expose
        @SerializedName("ticketHistory")
        private String ticketHistory;
        @Expose
        @SerializedName("ticketLabel")
        private String ticketLabel;
        @Expose
        @SerializedName("deskLabel")
        private String deskLabel;
        @Expose
        @SerializedName("serviceLabel")
        private String serviceLabel;
        @Expose
        @SerializedName("angle")
        private Rotation angle;
        @Expose
        @SerializedName("orientation")
        private Orientation orientation;
        @Expose
        @SerializedName("defaultMedia")
        private String defaultMedia;


        Rotation getAngle() {
            return angle;
        }

        public ValueHolder<ClockFormat> getClock() {
            return clock;
        }

        public String getDefaultMedia() {
            return defaultMedia;
        }

        public String getDeskLabel() {
            return deskLabel;
        }

        public ValueHolder<String> getLogo() {
            return logo;
        }

        public Orientation getOrientation() {
            return orientation;
        }

        /**
         * Landscape always yields 0. Otherwise the angle decides: Normal gives 90, Reverse gives
         * -90, and a missing angle gives 0. For example, portrait with angle -90 returns -90,
         * while landscape with angle 90 returns 0. A missing orientation falls through to the
         * angle checks.
         */
        public int getRotationDegrees() {
            if (getOrientation()!= null && getOrientation().equals(Orientation.Landscape)) {
                return 0;
            }
            if (getAngle() == null) {
                return 0;
            }
            if (getAngle().equals(Rotation.Normal)) {
                return 90;
            }
            if (getAngle().equals(Rotation.Reverse)) {
                return -90;
            }
            return 0;
        }

        public String getServiceLabel() {
            return serviceLabel;
        }

        public String getTicketHistory() {
            return ticketHistory;
        }

        public String getTicketLabel() {
            return ticketLabel;
        }

        public ValueHolder<String> getTitle() {
            return title;
        }

    }

    /**
     * Named campaign whose options hold what to show (news bar, media, idle media, wall placement)
     * and when to show it (period and schedule).
     */
    public class Campaign extends NamedEntity {

        public class CampaignOptions {

            @Expose
            @SerializedName("newsBar")
            private NewsBar newsBar;
            @Expose
            @SerializedName("media")
            private MediaItem media;
            @Expose
            @SerializedName("idle")
            private IdleMedia idle;
            @Expose
            @SerializedName("period")
            private Period period;
            @Expose
            @SerializedName("schedule")
            private Schedule schedule;
            @Expose
            @SerializedName("wall")
            private WallOptions wall;

            public IdleMedia getIdle() {
                return idle;
            }

            public MediaItem getMedia() {
                return media;
            }

            public NewsBar getNewsBar() {
                return newsBar;
            }

            Period getPeriod() {
                return period;
            }

            Schedule getSchedule() {
                return schedule;
            }

            public WallOptions getWall() {
                return wall;
            }
        }

        /**
         * Time window and days for a campaign. isAll makes getActiveCampaign skip the weekday
         * check, and days lists the weekday names compared against the device's current day.
         */
        public class Schedule {

            @Expose
            @SerializedName("isAll")
            private boolean isAll;
            @Expose
            @SerializedName("from")
            private String from;
            @Expose
            @SerializedName("to")
            private String to;
            @Expose
            @SerializedName("days")
            private List<String> days;

            List<String> getDays() {
                return days;
            }

            public String getFrom() {
                return from;
            }

            public String getTo() {
                return to;
            }

            public boolean isAll() {
                return isAll;
            }

            /**
             * Only the pair from 00:00:00 to 00:00:00 counts as all day, and isWithinTime then
             * skips building the window.
             */
            public boolean isAllDay() {
                return from != null && to != null && from.equals("00:00:00") && to.equals("00:00:00");
            }
        }

        /**
         * Date range of a campaign. getActiveCampaign parses start and end as ISO dates, and
         * forever lets a campaign match without the range check.
         */
        public class Period {
            @Expose
            @SerializedName("isForever")
            private boolean forever;
            @Expose
            @SerializedName("end")
            private String end;
            @Expose
            @SerializedName("start")
            private String start;


            public String getEnd() {
                return end;
            }

            public String getStart() {
                return start;
            }

            public boolean isForever() {
                return forever;
            }
        }

        public class WallOptions {
            @Expose
            @SerializedName("position")
            private GridSize position;
            @Expose
            @SerializedName("dimensions")
            private GridSize dimensions;

            /**
             * Grid cell counts used for both wall position and dimensions; rows and columns also
             * accept the singular keys row and column.
             */
            public class GridSize {
                @Expose
                @SerializedName(value = "rows", alternate = "row")
                private int rows;
                @Expose
                @SerializedName(value = "columns", alternate = "column")
                private int columns;

                public int getColumns() {
                    return columns;
                }

                public int getRows() {
                    return rows;
                }
            }

            public GridSize getDimensions() {
                return dimensions;
            }

            public GridSize getPosition() {
                return position;
            }
        }
        @Expose
        @SerializedName("options")
        private CampaignOptions options;

        public CampaignOptions getOptions() {
            return options;
        }

    }

    /**
     * The layout type arrives under the JSON key id.
     */
    @Expose
    @SerializedName("id")
    private LayoutType layoutType;

    @Expose
    @SerializedName("options")
    private DisplayOptions options;


    @Expose
    @SerializedName("syncTime")
    private String syncTime;


    @Expose
    @SerializedName("campaigns")
    private List<Campaign> campaigns;

    // Time strings have the form HH:mm:ss
    private int parseHour(String time) {
        // The hour is everything before the first colon, so a single digit also works: 08:30:15
        // and 8:30:15 both give 8.
        return Integer.parseInt(time.substring(0, time.indexOf(":")));
    }

    private int parseMinute(String time) {
        // The minute is the two characters after the first colon, so minutes must have two digits;
        // for example, 08:30:15 gives 30.
        return Integer.parseInt(time.substring(time.indexOf(":") + 1, time.indexOf(":") + 3));
    }

    private int parseSecond(String time) {
        // Seconds start four characters past the first colon, which relies on two-digit minutes.
        // In 08:30:15 the colon is at index 2, so parsing starts at index 6 and reads 15.
        return Integer.parseInt(time.substring(time.indexOf(":") + 4));
    }

    /**
     * Formats today's full weekday name in the default locale and lowercases it, so entries must
     * match that form exactly, such as monday under an English locale. An empty list returns
     * false.
     */
    private boolean isTodayIn(List<String> days) {
        Date today = new Date();
        String currentDay = new SimpleDateFormat("EEEE", Locale.getDefault()).format(today).toLowerCase();
        for (String day : days) {
            if (currentDay.equals(day)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes today's start from DateUtils.startOfDay and sets hour, minute and second from the
     * schedule strings to get the from and to instants, then asks DateUtils whether now falls
     * between them. For from 09:00:00 and to 17:00:00, a call at 12:00 falls between them.
     */
    private boolean isWithinTime(SyncResponse.Campaign.Schedule schedule) {
        if (schedule.isAllDay()) {
            return true;
        }

        Date today = new Date();
        Calendar from = DateUtils.toCalendar(DateUtils.startOfDay(today));
        from.set(Calendar.HOUR_OF_DAY, parseHour(schedule.getFrom()));
        from.set(Calendar.MINUTE, parseMinute(schedule.getFrom()));
        from.set(Calendar.SECOND, parseSecond(schedule.getFrom()));
        Calendar to = DateUtils.toCalendar(DateUtils.startOfDay(today));
        to.set(Calendar.HOUR_OF_DAY, parseHour(schedule.getTo()));
        to.set(Calendar.MINUTE, parseMinute(schedule.getTo()));
        to.set(Calendar.SECOND, parseSecond(schedule.getTo()));
        return DateUtils.isBetween(today, from.getTime(), to.getTime());
    }

    /**
     * Returns the first campaign in list order that is active now, or null when the list is null,
     * empty or has no match. Each campaign needs non-null options and period, since both are read
     * before any check.
     */
    public Campaign getActiveCampaign() {
        if (campaigns != null && campaigns.size() != 0) {
            Date today = new Date();
            for (SyncResponse.Campaign campaign : campaigns) {
                SyncResponse.Campaign.Period period = campaign.getOptions().getPeriod();
                SyncResponse.Campaign.Schedule schedule = campaign.getOptions().getSchedule();
                Date startDate = DateUtils.parseIsoDate(campaign.getOptions().getPeriod().getStart());
                Date endDate = DateUtils.parseIsoDate(campaign.getOptions().getPeriod().getEnd());

                // A forever campaign needs only the time window and a matching day. If it fails
                // here, it still goes through the date range check below.
                if (period.isForever() && isWithinTime(schedule)) {
                    if (schedule.isAll()) {
                        return campaign;
                    }
                    if (isTodayIn(schedule.getDays())) {
                        return campaign;
                    }
                }

                // Otherwise today must lie between the start of the start date and the end of the
                // end date, the day must match unless isAll is set, and the time window must hold.
                if ( DateUtils.isBetween(today, DateUtils.startOfDay(startDate), DateUtils.endOfDay(endDate)) &&
                        (schedule.isAll() || isTodayIn(schedule.getDays())) &&
                        isWithinTime(schedule)) {
                    return campaign;
                }
            }
            return null;
        }
        return null;
    }

    public LayoutType getLayoutType() {
        return layoutType;
    }

    public DisplayOptions getOptions() {
        return options;
    }

    public String getSyncTime() {
        return syncTime;
    }

    @Override
    public String toString() {
        return AppConfig.getGson().toJson(this, SyncResponse.class);
    }
}
