/*
 * All addresses are computed once, when the class is first loaded, so the property must be set
 * before any of them is read. Changing it later has no effect.
 */
package com.zenvitec.Util;

/**
 * Every address of the event platform's server, built on one base address. The system property
 * "zenvitec.server" overrides the event host's own address (runs point it at the stand-in).
 */
public class MyUrls {
    /**
     * Every path below is appended with no slash of its own, so an override must end in "/": a
     * value ending in "host" would give "hostapi/login".
     */
    public static final String BASE_URL = System.getProperty("zenvitec.server", "https://www.eventhost.example/");

    public static final String loginUrl = BASE_URL + "api/login";
    public static final String demoEventsUrl = BASE_URL + "api/demo_events";
    public static final String eventsUrl = BASE_URL + "api/events";
    public static final String eventData = BASE_URL + "api/event_data";
    public static final String refreshUrl = BASE_URL + "api/notes_refresh";
    public static final String surveyUrl = BASE_URL + "api/survey";
    /**
     * The news paths share the api/news/ prefix; comment_image is the upload address for the
     * images attached to a comment.
     */
    public static final String rssFeedTopNews = BASE_URL + "api/news/top";
    public static final String rssFeedTopNewsListing = BASE_URL + "api/news/listing";
    public static final String NEWS_DETAIL_URL = BASE_URL + "api/news/detail";
    public static final String NEWS_LIKE_URL = BASE_URL + "api/news/like";
    public static final String NEWS_COMMENT_URL = BASE_URL + "api/news/comment";
    public static final String COMMENT_IMAGE_UPLOAD_URL = BASE_URL + "api/news/comment_image";
    public static final String advertisementUrl = BASE_URL + "api/advertisement";
    public static final String myAgendaUrl = BASE_URL + "api/my_agenda";
    public static final String savedAgendaUrl = BASE_URL + "api/saved_agenda";
    /**
     * The meeting flow asks for dates, then times, then locations, then requests and confirms.
     * Requests and confirmations have separate exhibitor_ paths for meetings with an exhibitor.
     */
    public static final String MEETING_DATES = BASE_URL + "api/meeting/dates";
    public static final String MEETING_TIMES = BASE_URL + "api/meeting/times";
    public static final String MEETING_LOCATIONS = BASE_URL + "api/meeting/locations";
    public static final String REQUEST_MEETING = BASE_URL + "api/meeting/request";
    public static final String CONFIRM_MEETING = BASE_URL + "api/meeting/confirm";
    public static final String REQUEST_EXHIBITOR_MEETING = BASE_URL + "api/meeting/exhibitor_request";
    public static final String CONFIRM_EXHIBITOR_MEETING = BASE_URL + "api/meeting/exhibitor_confirm";
}
