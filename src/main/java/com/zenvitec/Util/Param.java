/*
 * Each public method returns a new map from form field names to values for one request. The names
 * are fixed strings the server reads, so renaming one changes what that request sends. All of them
 * go through fields, which pairs alternate arguments, except fileParams, which maps a single file.
 */
package com.zenvitec.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The form fields of each request, named as the server reads them. */
public class Param {

    /**
     * Arguments alternate name and value. An odd count throws ArrayIndexOutOfBoundsException when
     * reading the value for the last name. A repeated name keeps its last value, and null values
     * are stored as given.
     */
    private static Map<String, String> fields(String... namesAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2)
            map.put(namesAndValues[i], namesAndValues[i + 1]);
        return map;
    }

    public static Map<String, String> loginParams(String email, String password) {
        return fields("email", email, "password", password);
    }

    public static Map<String, String> demoEventParams(String userName, String userId, String type, String loginType, String eventId) {
        // Differs from eventParams only by the extra type field.
        return fields("user_name", userName, "user_id", userId, "type", type, "login_type", loginType, "event_id", eventId);
    }

    public static Map<String, String> eventParams(String userName, String userId, String loginType, String eventId) {
        return fields("user_name", userName, "user_id", userId, "login_type", loginType, "event_id", eventId);
    }

    public static Map<String, String> getEventDataParams(String userId, String eventId, String token, String userType) {
        // The token travels in the form body, here and in myAgendaParams, rather than in a header.
        return fields("user_id", userId, "event_id", eventId, "token", token, "user_type", userType);
    }

    public static Map<String, String> refreshParams(String userId, String userName, String eventId) {
        return fields("user_id", userId, "user_name", userName, "event_id", eventId);
    }

    public static Map<String, String> surveyParams(String eventId, String userId) {
        return fields("event_id", eventId, "user_id", userId);
    }

    public static Map<String, String> getTopNewsListingParams(String eventId, String filter, int page) {
        // The page number is sent as decimal text, so page 3 becomes "3".
        return fields("event_id", eventId, "filter", filter, "page_no", String.valueOf(page));
    }

    public static Map<String, File> fileParams(File file) {
        Map<String, File> map = new HashMap<>();
        // The file goes under the single field name "image", so each call carries one file.
        map.put("image", file);
        return map;
    }

    public static Map<String, String> advertisementParams(String eventId, String menuId) {
        return fields("event_id", eventId, "menu_id", menuId);
    }

    public static Map<String, String> myAgendaParams(String token, String eventId, String userId, String agendaType) {
        return fields("token", token, "event_id", eventId, "user_id", userId, "agenda_type", agendaType);
    }

    public static Map<String, String> meetingDatesParams(String eventId, String attendeeId, String userId, String flag, String userType) {
        return fields("event_id", eventId, "attendee_id", attendeeId, "user_id", userId, "flag", flag, "user_type", userType);
    }

    public static Map<String, String> meetingTimesParams(String eventId, String attendeeId, String date, String flag, String userId, String langId, String type) {
        // Unlike the dates query, this one also sends the chosen date, a lang_id and a type.
        return fields("event_id", eventId, "attendee_id", attendeeId, "date", date, "flag", flag, "user_id", userId, "lang_id", langId, "type", type);
    }

    public static Map<String, String> meetingLocationsParams(String eventId, String userId, String date, String time) {
        // Locations are asked for one chosen date and time pair.
        return fields("event_id", eventId, "user_id", userId, "date", date, "time", time);
    }

    public static Map<String, String> meetingParams(String eventId, String attendeeId, String userId, String date, String time, String location, String userType, String message) {
        return fields("event_id", eventId, "attendee_id", attendeeId, "user_id", userId, "date", date, "time", time, "location", location, "user_type", userType, "message", message);
    }

    public static Map<String, String> exhibitorMeetingParams(String eventId, String exhibitorId, String userId, String date, String time, String location, String userType, String meetingType, String message) {
        // Unlike meetingParams, this sends exhibitor_id in place of attendee_id and adds
        // meeting_type.
        return fields("event_id", eventId, "exhibitor_id", exhibitorId, "user_id", userId, "date", date, "time", time, "location", location, "user_type", userType, "meeting_type", meetingType, "message", message);
    }
}
