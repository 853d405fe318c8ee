/*
 * Tests the display model's parsing rules on the stub TV configuration. It covers the pair answer
 * parsed into a typed layout, what the shared Gson writes for dates and fields, campaign activity
 * by period, days and time window, and ticket text by language. The campaign test edits the parsed
 * JsonObject in place and parses it again through `layout()` after each edit. Its edits therefore
 * pile up in order, and each assertion depends on the ones before it.
 */
package app.display.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.config.AppConfig;
import app.model.settings.ApiResponse;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * Reads the stub file again on each call, so each test starts from an unedited tree.
     */
    private static JsonObject configuration() throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/tv-classic.json")), "UTF-8")).getAsJsonObject();
    }

    /**
     * Returns the first campaign's options object itself, still part of `config`, so edits made to
     * it show in the next `layout(config)`.
     */
    private static JsonObject campaignOptions(JsonObject config) {
        return config.getAsJsonObject("configurations").getAsJsonObject("layout").getAsJsonArray("campaigns")
                .get(0).getAsJsonObject().getAsJsonObject("options");
    }

    /**
     * Writes the edited tree back to text and parses it again, as the pair answer would arrive.
     */
    private static SyncResponse layout(JsonObject config) {
        return DisplayConfig.<LayoutConfiguration>fromJsonTyped(config.toString(), LayoutConfiguration.class).getConfigurations().getLayout();
    }

    /**
     * Gives the clock time shifted by this many minutes, in 24-hour form. For example, at 23:45,
     * `time(30)` gives 00:15:00, which wraps past midnight.
     */
    private static String time(int minutesFromNow) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + minutesFromNow * 60000L));
    }

    @Test
    public void pairAnswerParsesIntoATypedConfiguration() throws Exception {
        String answer = "{\"statusCode\":200,\"data\":" + configuration() + "}";
        ApiResponse<DisplayConfig<Configuration>> response = DisplayConfig.parseResponse(answer);
        assertEquals(200, response.getStatusCode());
        LayoutConfiguration layout = (LayoutConfiguration) response.getData().getConfigurations();
        assertEquals(SyncResponse.LayoutType.Classic, layout.getLayout().getLayoutType());
        assertEquals("Example Bank - Main Street", response.getData().getLabel());
        assertEquals("group-1", layout.getGroups().get(0).getEntityId());
        // Text that is not JSON yields null rather than an exception.
        assertNull(DisplayConfig.parseResponse("not json"));
    }

    @Test
    public void gsonWritesDatesWithAZoneAndOnlyExposedFields() {
        TicketType.TicketMessage ticket = ApiResponse.<TicketType.TicketMessage>fromJson(
                "{\"statusCode\":200,\"data\":{\"ticketNumber\":\"A1\",\"language\":\"en\",\"desk\":{\"name\":\"2\"}}}",
                TicketType.TicketMessage.class).getData();
        // `createdAt` is set here, yet the output must not contain it, so the shared Gson leaves
        // that field out.
        ticket.setCreatedAt(new Date(0));
        String json = AppConfig.getGson().toJson(ticket);
        assertTrue(json.contains("\"ticketNumber\":\"A1\""));
        assertFalse(json.contains("createdAt"));

        Device device = Device.fromJson("{\"_id\":\"d1\",\"code\":\"123456\",\"_created_at\":\"2026-03-01T10:15:30+0000\"}");
        assertEquals("d1", device.getEntityId());
        // The date is written back with a four-digit zone offset. The hour and sign are left open
        // because the output follows the default time zone.
        assertTrue(device.toString().matches(".*\"_created_at\":\"2026-03-01T\\d\\d:15:30[+-]\\d{4}\".*"));
    }

    @Test
    public void activeCampaignFollowsPeriodDaysAndTimeWindow() throws Exception {
        JsonObject config = configuration();
        JsonObject options = campaignOptions(config);
        assertEquals("campaign-1", layout(config).getActiveCampaign().getEntityId());

        // A dated period that ended yesterday.
        options.getAsJsonObject("period").addProperty("isForever", false);
        // With `isForever` off and an end date in the past, no campaign is active; the far-future
        // end on the next lines makes it active again.
        options.getAsJsonObject("period").addProperty("end", "2020-01-01T00:00:00.000Z");
        assertNull(layout(config).getActiveCampaign());
        options.getAsJsonObject("period").addProperty("end", "2100-01-01T00:00:00.000Z");
        assertNotNull(layout(config).getActiveCampaign());

        // Only some days: today's name, then another day's.
        JsonObject schedule = options.getAsJsonObject("schedule");
        schedule.addProperty("isAll", false);
        JsonArray days = new JsonArray();
        // Days are full weekday names in the default locale, lower-cased, so the test builds
        // today's name the same way.
        String today = new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date()).toLowerCase();
        days.add(today);
        schedule.add("days", days);
        assertNotNull(layout(config).getActiveCampaign());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Swapping in tomorrow's name leaves today unlisted, so the campaign must drop out.
        days.set(0, new com.google.gson.JsonPrimitive(new SimpleDateFormat("EEEE", Locale.getDefault()).format(tomorrow.getTime()).toLowerCase()));
        assertNull(layout(config).getActiveCampaign());

        // A time window around now, then one that is over.
        schedule.addProperty("isAll", true);
        schedule.addProperty("from", time(-30));
        schedule.addProperty("to", time(30));
        // Skipped when the window wraps midnight, since the HH:mm:ss strings then compare the
        // wrong way. At 23:50, from is 23:20:00 and to is 00:20:00, so `compareTo` is positive.
        if (time(-30).compareTo(time(30)) < 0) {
            assertNotNull(layout(config).getActiveCampaign());
        }
        schedule.addProperty("from", time(-90));
        schedule.addProperty("to", time(-60));
        // The same guard for the past window: at 01:10, from is 23:40:00 and to is 00:10:00, so
        // the check is skipped.
        if (time(-90).compareTo(time(-60)) < 0) {
            assertNull(layout(config).getActiveCampaign());
        }
    }

    @Test
    public void ticketTextFollowsItsLanguage() {
        TicketType.TicketMessage ticket = ApiResponse.<TicketType.TicketMessage>fromJson(
                "{\"statusCode\":200,\"data\":{\"ticketNumber\":\"AB012\",\"language\":\"fr\",\"desk\":{\"name\":\"B12\"}}}",
                TicketType.TicketMessage.class).getData();
        // The French template puts the ticket number first and the desk last, and French gets no
        // speech clip list.
        assertTrue(ticket.toString().startsWith("Numéro de ticket"));
        assertTrue(ticket.toString().endsWith("allez au guichet B12"));
        assertNull(ticket.getSpeechText());

        // An unknown language falls back to the English text.
        ticket.setLanguage("xx");
        assertTrue(ticket.toString().startsWith("Ticket number"));

        ticket.setLanguage("ar");
        // For Arabic the speech text is a comma-joined list of clip names. Each letter of the
        // ticket number is its own item and its digits form one item, and the desk name is split
        // the same way.
        String clips = ticket.getSpeechText();
        assertEquals("\u062a\u064e\u0630\u0652\u0643\u0650\u0631\u064e\u0647\u0652 \u0631\u064e\u0642\u0645\u0652,A,B,12,"
                + "\u0645\u064e\u0643\u0652\u062a\u064e\u0628\u064f,B,12", clips);
    }
}
