/*
 * Supplies fixed English labels for the meeting-request screen through getters.
 */
package com.zenvitec.Bean;

/** The app's texts in its default language. */
public class DefaultLanguage {

    /**
     * Each text is a field initialiser with no setter, so every new DefaultLang returns the same
     * labels. The class is static nested and can be built without a DefaultLanguage.
     */
    public static class DefaultLang {
        private String requestWith = "Request meeting with", meetingDate = "Meeting Date", meetingTime = "Meeting Time",
                meetingLocation = "Meeting Location", selectDate = "Select Date", selectTime = "Select Time",
                selectLocation = "Select Location", requestMeeting = "Request Meeting";

        public String getRequestWith() { return requestWith; }
        public String getMeetingDate() { return meetingDate; }
        public String getMeetingTime() { return meetingTime; }
        public String getMeetingLocation() { return meetingLocation; }
        public String getSelectDate() { return selectDate; }
        public String getSelectTime() { return selectTime; }
        public String getSelectLocation() { return selectLocation; }
        public String getRequestMeeting() { return requestMeeting; }
    }
}
