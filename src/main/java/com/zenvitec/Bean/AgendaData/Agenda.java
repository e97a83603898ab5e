/*
 * Immutable agenda item from the local store; the text fields are kept as given, except the sort
 * order.
 */
package com.zenvitec.Bean.AgendaData;

/** An agenda item of the local store. */
public class Agenda {
    private final String agendaName, startTime, endTime, location, sortOrder, saveStatus;

    public Agenda(String agendaName, String startTime, String endTime, String location, String sortOrder, String saveStatus) {
        this.agendaName = agendaName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.location = location;
        // A null sort order becomes "", so callers can compare it without a null check.
        this.sortOrder = sortOrder == null ? "" : sortOrder;
        this.saveStatus = saveStatus;
    }

    public String getAgendaName() { return agendaName; }
    public String getStartTime() { return startTime; }
    public String getEndTime() { return endTime; }
    public String getLocation() { return location; }
    public String getSortOrder() { return sortOrder; }
    /**
     * Only the exact string "1" means saved; null, "0" or anything else reads as not saved, and
     * the pager's star follows this.
     */
    public boolean isSaved() { return "1".equals(saveStatus); }
}
