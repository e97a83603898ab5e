/*
 * Gson target for the user's agenda reply: the array under "agenda_list" is read into Agenda items
 * whose fields are all strings, except meetingData. The list starts empty, so a reply without that
 * key gives an empty list and not null. The pager builds its rows from only the name, start time,
 * end time and location of each item.
 */
package com.zenvitec.Bean.AgendaData;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The user's agenda from the server: saved sessions and booked meetings. */
public class MyAgendawithMetting {
    /**
     * Only this field has a SerializedName. The item fields below have none, so with Gson's
     * default naming they match JSON keys spelled like their Java names, for example "agendaName".
     */
    @SerializedName("agenda_list")
    private List<Agenda> agendaList = new ArrayList<>();

    public List<Agenda> getAgendaList() {
        return agendaList;
    }

    /**
     * A non-static inner class, so code that builds one by hand needs an outer instance, as in
     * reply.new Agenda().
     */
    public class Agenda {
        private String agendaId, agendaName, startDate, endDate, startTime, endTime, location, description, agendaType, sortOrder, typeId, speakers, saveStatus, color, maxPeople, ratingStatus, eventId;
        /**
         * Typed Object, so Gson fills it with a map for a JSON object and a list for an array;
         * callers must check its shape before use.
         */
        private Object meetingData;

        public Object getMeetingData() { return meetingData; }
        public void setMeetingData(Object meetingData) { this.meetingData = meetingData; }
        public String getAgendaId() { return agendaId; }
        public void setAgendaId(String agendaId) { this.agendaId = agendaId; }
        public String getAgendaName() { return agendaName; }
        public void setAgendaName(String agendaName) { this.agendaName = agendaName; }
        public String getStartDate() { return startDate; }
        public void setStartDate(String startDate) { this.startDate = startDate; }
        public String getEndDate() { return endDate; }
        public void setEndDate(String endDate) { this.endDate = endDate; }
        public String getStartTime() { return startTime; }
        public void setStartTime(String startTime) { this.startTime = startTime; }
        public String getEndTime() { return endTime; }
        public void setEndTime(String endTime) { this.endTime = endTime; }
        public String getLocation() { return location; }
        public void setLocation(String location) { this.location = location; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
        public String getAgendaType() { return agendaType; }
        public void setAgendaType(String agendaType) { this.agendaType = agendaType; }
        public String getSortOrder() { return sortOrder; }
        public void setSortOrder(String sortOrder) { this.sortOrder = sortOrder; }
        public String getTypeId() { return typeId; }
        public void setTypeId(String typeId) { this.typeId = typeId; }
        public String getSpeakers() { return speakers; }
        public void setSpeakers(String speakers) { this.speakers = speakers; }
        public String getSaveStatus() { return saveStatus; }
        public void setSaveStatus(String saveStatus) { this.saveStatus = saveStatus; }
        public String getColor() { return color; }
        public void setColor(String color) { this.color = color; }
        public String getMaxPeople() { return maxPeople; }
        public void setMaxPeople(String maxPeople) { this.maxPeople = maxPeople; }
        public String getRatingStatus() { return ratingStatus; }
        public void setRatingStatus(String ratingStatus) { this.ratingStatus = ratingStatus; }
        public String getEventId() { return eventId; }
        public void setEventId(String eventId) { this.eventId = eventId; }
    }
}
