/*
 * Runs a meeting-request screen with three modes, chosen from the fragment arguments: an exhibitor
 * request, a reschedule of an existing meeting, or a new attendee request. onCreateView binds the
 * views, themes the request button and posts for the available dates. From there the user must
 * work in order: the date picker fills from the dates reply, a date pick posts for times, and a
 * time pick posts for locations when locations are shown. The request button checks the fields
 * against the language placeholders and calls submitRequest. If the reply is unsuccessful with
 * flag "0", the form swaps to a confirm panel whose yes button posts the confirm call. The click
 * listeners and onResponse share state only through the public fields: the lists, the selected
 * values, meetingId and arguments.
 */
package com.zenvitec.Fragment.RequestMeetingModule;

import app.common.util.helper.AppHelper;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvitec.Bean.DefaultLanguage;
import com.zenvitec.Master_MainActivity;
import com.zenvitec.R;
import com.zenvitec.Util.BoldTextView;
import com.zenvitec.Util.GlobalData;
import com.zenvitec.Util.MyUrls;
import com.zenvitec.Util.Param;
import com.zenvitec.Util.SessionManager;
import com.zenvitec.Util.ToastC;
import com.zenvitec.Volly.VolleyInterface;
import com.zenvitec.Volly.VolleyRequest;
import com.zenvitec.Volly.VolleyRequestResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for requesting a meeting with an attendee or an exhibitor, or for rescheduling one opened
 * from the meeting list. Every server call passes a request code that comes back in
 * onResponse: 1 dates, 2 times, 3 confirm, 4 locations, 5 request.
 */
public class RequestMettingFragment extends Fragment implements VolleyInterface {

    public RequestMettingFragment() {
        // Required empty public constructor
    }

    /**
     * Bound in onCreateView; onResponse and the listeners write to them directly, so each reply
     * assumes the view has already been created.
     */
    public TextView fullNameText, dateText, timeText, messageText, requestWithText, locationText,
            locationAltText, dateLabelText, timeLabelText;
    public BoldTextView locationLabel;
    @Override
    public void onResponse(VolleyRequestResponse result) {
        // Each branch parses the body as a JSON object. Any parse error or missing key is caught
        // inside its own case and only printed, leaving the screen unchanged.
        switch (result.requestCode) {
            case 1:
                try {
                    // meetingData is reset first, so a parse failure leaves it empty rather than
                    // holding an earlier reply.
                    meetingData = new JSONObject();
                    JSONObject jsonObject = new JSONObject(result.responseBody);
                    // A successful reply with flag "1" carries only a message and no dates. Any
                    // other flag treats the whole reply object as the dates data.
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        if (jsonObject.getString("flag").equalsIgnoreCase("1")) {
                            ToastC.show(getActivity(), jsonObject.getString("message"));
                        } else {
                            meetingData = jsonObject;
                            if (meetingData.length() != 0) {
                                // attendeeName, when passed, overrides the name shown. In the
                                // exhibitor mode the name was already set from exhibitorName in
                                // onCreateView.
                                if (arguments.containsKey("attendeeName")) {
                                    fullNameText.setText(arguments.getString("attendeeName"));
                                }
                                try {
                                    // This inner try means a reply without a meeting_dates array
                                    // leaves dates empty, so tapping the date field only shows the
                                    // wait toast. Dates are appended without clearing, which holds
                                    // only because case 1 is requested once per created view.
                                    JSONArray meetingDates = meetingData.getJSONArray("meeting_dates");
                                    for (int i = 0; i < meetingDates.length(); i++) {
                                        // toString turns any JSON value into text, so a numeric
                                        // entry such as 5 is listed as "5".
                                        dates.add(meetingDates.get(i).toString());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ToastC.show(getActivity(), "Please Wait....");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    JSONObject jsonObject = new JSONObject(result.responseBody);
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        // Clearing first makes a new date pick replace the time list instead of
                        // appending to the previous date's times. On an unsuccessful reply the old
                        // list is left in place.
                        times.clear();
                        JSONArray meetingTimes = jsonObject.getJSONArray("meeting_time");
                        for (int i = 0; i < meetingTimes.length(); i++) {
                            times.add(meetingTimes.get(i).toString());
                        }

                    } else {
                        ToastC.show(getActivity(), jsonObject.getString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    JSONObject jsonObject = new JSONObject(result.responseBody);
                    // Both outcomes only show the server message; no field or layout changes, so
                    // the confirm panel stays visible after a confirm call.
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        ToastC.show(getActivity(), jsonObject.getString("message"));
                    } else {
                        ToastC.show(getActivity(), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    JSONObject jsonObject = new JSONObject(result.responseBody);
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {


                        // Rebuilds the picker list, with index 0 reserved for the manual-entry row
                        // that showLocationDialog reacts to. Example: the server returns ["Hall
                        // A","Hall B"]. With the list enabled, the result is ["Type Manual
                        // Location","Hall A","Hall B"]; with it disabled, the row is removed again
                        // and the result is ["Hall A","Hall B"].
                        locations.clear();
                        locations.add("Type Manual Location");

                        if (!isLocationListEnabled) {
                            locations.remove(0);
                        }
                        JSONArray meetingLoc = jsonObject.getJSONArray("meeting_location");
                        for (int i = 0; i < meetingLoc.length(); i++) {
                            locations.add(meetingLoc.get(i).toString());
                        }

                        // isLocationListEnabled is false only when manual locations are not
                        // allowed. That case needs the dialog that gives index 0 no special
                        // meaning, because index 0 is then a real location.
                        if (!isLocationListEnabled) {
                            showLocationDialogNoManual();
                        } else {
                            showLocationDialog();
                        }

                    } else {
                        ToastC.show(getActivity(), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    JSONObject jsonObject = new JSONObject(result.responseBody);
                    // On success the fragment is popped through the activity. A reschedule also
                    // asks GlobalData to refresh the meeting list, so the changed meeting shows up
                    // there.
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        ToastC.show(getActivity(), jsonObject.getString("message"));
                        if (isFromMeeting) {
                            ((Master_MainActivity) getActivity()).removeFragment();
                            GlobalData.refreshMeetingList(getActivity());
                        } else {
                            ((Master_MainActivity) getActivity()).removeFragment();
                        }
                    } else if (jsonObject.getString("flag").equalsIgnoreCase("0")) {
                        mainLayout.setVisibility(View.GONE);
                        confirmLayout.setVisibility(View.VISIBLE);
                        messageText.setText(jsonObject.getString("message"));
                        requestButton.setVisibility(View.GONE);
                    } else {
                        ToastC.show(getActivity(), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public EditText locationInput, manualTextInput;
    public LinearLayout mainLayout, manualLocationLayout, titleLayout, confirmLayout, locationShowLayout;
    public Button requestButton;
    public Button noButton, yesButton;
    /**
     * Picker contents: dates from reply 1, times from reply 2, and locations from reply 4. The
     * lists are created fresh in each onCreateView.
     */
    public ArrayList<String> dates, times, locations;
    public JSONObject meetingData;
    /**
     * manualLocation is what submitRequest sends as the location for attendee requests, and what
     * the confirm call sends with them. selectedLocation is the text of the location row.
     */
    public String meetingId, selectedDate, selectedTime, selectedLocation, manualLocation = "", selectedDateLower = "", manualText = "";
    /**
     * Index in locations of the last pick. When the list is enabled, 0 means the manual-entry row.
     */
    public int selectedLocationIndex;
    /**
     * Defaults to an empty bundle, so every containsKey check works even when the fragment was
     * created without arguments.
     */
    public Bundle arguments = new Bundle();
    /**
     * Both flags are set only in the attendee branch of onCreateView, so the exhibitor mode keeps
     * these defaults. isLocationListEnabled follows isManualLocationAllowed and decides whether
     * the manual-entry row survives in locations.
     */
    public Boolean isManualLocationAllowed = false, isLocationListEnabled = true;
    /**
     * True only when the isFromMeeting argument is true and no exhibitorName is passed. It selects
     * meetingId over SessionManager.selectedAttendeeId as the counterpart in the date, time and
     * request calls.
     */
    public Boolean isFromMeeting = false;
    public SessionManager session;
    public DefaultLanguage.DefaultLang language;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_metting_comman, container, false);
        ((Master_MainActivity) getActivity()).setTitle("");
        ((Master_MainActivity) getActivity()).showHomeIcon(false);
        // Replaces the default empty bundle only when arguments exist.
        if (getArguments() != null) {
            arguments = getArguments();
        }
        fullNameText = view.findViewById(R.id.txt_fullName);
        dateText = view.findViewById(R.id.txt_date);
        titleLayout = view.findViewById(R.id.linear_title);
        timeText = view.findViewById(R.id.txt_time);
        messageText = view.findViewById(R.id.txt_messge);
        dateLabelText = view.findViewById(R.id.txt_txtdate);
        timeLabelText = view.findViewById(R.id.txt_txtTime);
        requestWithText = view.findViewById(R.id.txt_requestWith);
        locationLabel = view.findViewById(R.id.txt_txtLocation);
        locationAltText = view.findViewById(R.id.txt_txtLocation1);
        mainLayout = view.findViewById(R.id.linear_main);
        confirmLayout = view.findViewById(R.id.linear_confirm);
        locationShowLayout = view.findViewById(R.id.linear_location_show);
        manualLocationLayout = view.findViewById(R.id.linear_location_Mannual);
        locationInput = view.findViewById(R.id.edt_location);
        manualTextInput = view.findViewById(R.id.edt_manualText);
        requestButton = view.findViewById(R.id.btn_rquestMetting);
        locationText = view.findViewById(R.id.txt_location);
        yesButton = view.findViewById(R.id.btn_yes);
        noButton = view.findViewById(R.id.btn_no);
        // New lists per created view, which keeps the append-only dates filling in case 1 free of
        // duplicates.
        dates = new ArrayList<String>();
        times = new ArrayList<String>();
        locations = new ArrayList<String>();
        session = new SessionManager(getActivity());
        language = session.getDefaultLanguage();


        GlobalData.getInstance();
        // Builds a pill-shaped background: an 80 px corner radius with a 2 px black stroke. Theme
        // type "1" fills it and colours the text with the theme colours; any other value uses the
        // default colours.
        GradientDrawable requestButtonShape = new GradientDrawable();
        requestButtonShape.setShape(GradientDrawable.RECTANGLE);
        requestButtonShape.setCornerRadius(80);

        if (session.getThemeType().equalsIgnoreCase("1")) {
            requestButtonShape.setStroke(2, Color.BLACK);
            AppHelper.applyThemeColor(session, requestButtonShape);
            requestButton.setBackground(requestButtonShape);
            AppHelper.applyThemeTextColor(session, requestButton);
        } else {
            requestButtonShape.setStroke(2, Color.BLACK);
            AppHelper.applyDefaultColor(session, requestButtonShape);
            requestButton.setBackground(requestButtonShape);
            AppHelper.applyDefaultTextColor(session, requestButton);
        }


        // A reschedule hides the title row and takes the meeting id from requestmettingID.
        // isFromMeeting takes whatever boolean was passed, so a false value keeps the new-request
        // behaviour.
        if (arguments.containsKey("isFromMeeting")) {
            titleLayout.setVisibility(View.GONE);
            isFromMeeting = arguments.getBoolean("isFromMeeting");
            meetingId = arguments.getString("requestmettingID");
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }


        // The exhibitor mode runs after the reschedule check and overrides it: isFromMeeting is
        // forced false and meetingId becomes the exhibitor id. Location labels are not set here
        // because the time picker never requests locations for exhibitors.
        if (arguments.containsKey("exhibitorName")) {
            isFromMeeting = false;
            fullNameText.setText(arguments.getString("exhibitorName"));
            meetingId = arguments.getString("exhibitorid");
            requestWithText.setText(language.getRequestWith());
            timeLabelText.setText(language.getMeetingTime());
            dateLabelText.setText(language.getMeetingDate());
            dateText.setText(language.getSelectDate());
            timeText.setText(language.getSelectTime());
            requestButton.setText(language.getRequestMeeting());
        } else {


            dateLabelText.setText(language.getMeetingDate());
            timeLabelText.setText(language.getMeetingTime());
            locationLabel.setText(language.getMeetingLocation());
            locationAltText.setText(language.getMeetingLocation());

            dateText.setText(language.getSelectDate());
            timeText.setText(language.getSelectTime());
            locationText.setText(language.getSelectLocation());
            requestWithText.setText(language.getRequestWith());
            // The session flag "1" allows manual locations; any other value disables both the
            // manual input row and the manual-entry row in the location list.
            if (session.getManualLocationFlag().equalsIgnoreCase("1")) {
                isManualLocationAllowed = true;

            } else {
                isManualLocationAllowed = false;

            }

            if (!isManualLocationAllowed) {
                isLocationListEnabled = false;
                manualLocationLayout.setVisibility(View.GONE);

            }
            // Only "0" hides the location row; any other value shows it. The request button and
            // the time picker separately check for "1" before using locations.
            if (session.getShowLocationFlag().equalsIgnoreCase("0")) {
                locationShowLayout.setVisibility(View.GONE);
            } else {
                locationShowLayout.setVisibility(View.VISIBLE);
            }
        }


        // Without a network nothing is requested and no toast appears; dates stays empty, so the
        // date picker only answers with the wait toast. A reschedule sends meetingId as the
        // counterpart, and a new request sends the attendee id held statically in SessionManager.
        if (GlobalData.isNetworkAvailable(getActivity())) {


            if (isFromMeeting) {
                GlobalData.getInstance();
                new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.MEETING_DATES, Param.meetingDatesParams(session.getEventId(), meetingId, session.getUserId(), "0", session.getUserType()), 1, false, this);

            } else {
                GlobalData.getInstance();
                new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.MEETING_DATES, Param.meetingDatesParams(session.getEventId(), SessionManager.selectedAttendeeId, session.getUserId(), "0", session.getUserType()), 1, true, this);

            }

        }

        // Reverses the swap done by reply 5 with flag "0", so the user can change the date, time
        // or location and request again.
        noButton.setOnClickListener(v -> {
            mainLayout.setVisibility(View.VISIBLE);
            requestButton.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.GONE);
        });

        // Reads the free-text note again here, since it may have been edited while the confirm
        // panel was shown. Every confirm path reuses selectedDate and selectedTime from the last
        // request-button press.
        yesButton.setOnClickListener(v -> {
            manualText = manualTextInput.getText().toString();
            if (GlobalData.isNetworkAvailable(getActivity())) {
                if (GlobalData.isNetworkAvailable(getActivity())) {
                    if (arguments.containsKey("exhibitorName")) {
                        // For exhibitors meetingId holds the exhibitor id, and the three location
                        // fields are sent empty.
                        new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.CONFIRM_EXHIBITOR_MEETING, Param.exhibitorMeetingParams(session.getEventId(), meetingId, session.getUserId(), selectedDate, selectedTime, "", "", "", manualText), 3, true, this);
                    } else {
                        // A reschedule confirms through the exhibitor endpoint with meetingId and
                        // empty location fields. Only a new attendee request sends
                        // manualLocation, the same location as its request.
                        if (isFromMeeting) {
                            new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.CONFIRM_EXHIBITOR_MEETING, Param.exhibitorMeetingParams(session.getEventId(), meetingId, session.getUserId(), selectedDate, selectedTime, "", "", "", manualText), 3, true, this);
                        } else {
                            GlobalData.getInstance();
                            new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.CONFIRM_MEETING, Param.meetingParams(session.getEventId(), SessionManager.selectedAttendeeId, session.getUserId(), selectedDate, selectedTime, manualLocation, session.getUserType(), manualText), 3, true, this);
                        }
                    }
                } else {
                    ToastC.show(getActivity(), getString(R.string.noInernet));
                }
            } else {
                ToastC.show(getActivity(), "No Internet Connection");
            }

        });

        // Copies the visible field text into the selected fields before validating, so
        // submitRequest and the later confirm call send exactly what was on screen. The location
        // fields are read only in the attendee modes.
        requestButton.setOnClickListener(v -> {

            selectedDate = dateText.getText().toString();
            selectedTime = timeText.getText().toString();
            manualText = manualTextInput.getText().toString();
            if (!arguments.containsKey("exhibitorName")) {

                selectedLocation = locationText.getText().toString();
                manualLocation = locationInput.getText().toString();
            }

            // An unpicked date or time is detected by comparing the field to the language's
            // placeholders, which it was given when nothing was picked.
            if (dateText.getText().toString().equalsIgnoreCase(language.getSelectDate())) {
                dateText.setError("Please Select Date");
            } else if (timeText.getText().toString().equalsIgnoreCase(language.getSelectTime())) {
                timeText.setError("Please Select Time");
            } else {
                // Location is checked only when locations are shown (flag "1") and the request is
                // not for an exhibitor; every other case submits straight away.
                if (session.getShowLocationFlag().equalsIgnoreCase("1") && !arguments.containsKey("exhibitorName")) {
                    // Mode "0" requires a pick from the list. When nothing was typed, the picked
                    // text becomes the location sent. A typed location is kept even if a list
                    // entry was also picked.
                    if (session.getLocationModeFlag().equalsIgnoreCase("0")) {
                        if (locationText.getText().toString().equalsIgnoreCase(language.getSelectLocation())) {
                            selectedLocation = "";
                            locationText.setError("Please Select Location");
                        } else {
                            if (manualLocation.equalsIgnoreCase("")) {
                                manualLocation = selectedLocation;
                                submitRequest();
                            } else {
                                submitRequest();
                            }
                        }
                    } else if (locationText.getText().toString().equalsIgnoreCase(language.getSelectLocation())) {
                        selectedLocation = "";
                        if (locationInput.getText().toString().equalsIgnoreCase("")) {
                            locationText.setError("Please Select Location");
                            locationInput.setError("Please Enter Location");
                        } else {
                            selectedLocation = manualLocation;
                            submitRequest();
                        }
                    } else {
                        // A list pick exists: typed text still takes priority, and otherwise the
                        // picked text is sent.
                        if (manualLocation.equalsIgnoreCase("")) {
                            manualLocation = selectedLocation;

                        }
                        submitRequest();
                    }
                } else {
                    // With locations hidden, an attendee request still sends whatever the manual
                    // input held, which may be empty.
                    submitRequest();
                }
            }
        });

        // Clears the error set by the request button once text is present and consumes the action.
        // With empty input it returns false, so the keyboard's default action still runs.
        locationInput.setOnEditorActionListener((v, actionId, event) -> {
            if (locationInput.getText().length() > 0) {
                locationInput.setError(null);
                return true;
            }
            return false;
        });

        // Opens only after reply 1 filled dates. A pick resets the time and location fields to
        // their placeholders, so the request button's placeholder check forces a new time pick for
        // the new date.
        dateText.setOnClickListener(v -> {
            if (dates.size() > 0) {
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.rqtMettingdate)
                        .items(dates)
                        .itemsCallback((dialog, itemView, which, text) -> {
                            dateText.setError(null);
                            dateText.setText(dates.get(which));
                            selectedDateLower = "";
                            // The lowercase copy is kept for the locations call made after a time
                            // pick. The times call uses the date as listed.
                            selectedDateLower = dates.get(which).toLowerCase();
                            timeText.setText(language.getSelectTime());
                            locationText.setText(language.getSelectLocation());
                            String selDate = dates.get(which);
                            if (GlobalData.isNetworkAvailable(getActivity())) {
                                // The reschedule and exhibitor modes send identical time
                                // parameters, with meetingId and "1". A new attendee request sends
                                // the attendee id with an empty value in that slot.
                                if (isFromMeeting) {
                                    new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.MEETING_TIMES, Param.meetingTimesParams(session.getEventId(), meetingId, selDate, "1", session.getUserId(), session.getLanguageId(), ""), 2, true, this);

                                } else if (arguments.containsKey("exhibitorName")) {

                                    new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.MEETING_TIMES, Param.meetingTimesParams(session.getEventId(), meetingId, selDate, "1", session.getUserId(), session.getLanguageId(), ""), 2, true, this);


                                } else {
                                    new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.MEETING_TIMES, Param.meetingTimesParams(session.getEventId(), SessionManager.selectedAttendeeId, selDate, "", session.getUserId(), session.getLanguageId(), ""), 2, true, this);

                                }
                            } else {
                                ToastC.show(getActivity(), getString(R.string.noInernet));
                            }
                        }).show();
            } else {
                ToastC.show(getActivity(), "Please Wait...");
            }
        });

        // times fills only after a date pick and a successful reply 2, so an empty list means no
        // date has been chosen yet.
        timeText.setOnClickListener(v -> {
            if (times.size() > 0) {
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.rqtMettingTime)
                        .items(times)
                        .itemsCallback((dialog, itemView, which, text) -> {
                            timeText.setText(times.get(which));
                            timeText.setError(null);
                            // Exhibitor requests stop at the time; no location is requested for
                            // them.
                            if (arguments.containsKey("exhibitorName")) {

                            } else {
                                // The reschedule and new-request branches below post the same
                                // parameters. Both use selectedDateLower from the date pick and
                                // the picked time, and reply 4 then opens the location dialog.
                                if (session.getShowLocationFlag().equalsIgnoreCase("1")) {
                                    String locTime = times.get(which);


                                    if (GlobalData.isNetworkAvailable(getActivity())) {
                                        if (isFromMeeting) {

                                            new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.MEETING_LOCATIONS, Param.meetingLocationsParams(session.getEventId(), session.getUserId(), selectedDateLower, locTime), 4, true, this);
                                        } else {
                                            new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.MEETING_LOCATIONS, Param.meetingLocationsParams(session.getEventId(), session.getUserId(), selectedDateLower, locTime), 4, true, this);
                                        }
                                    } else

                                    {
                                        ToastC.show(getActivity(), getString(R.string.noInernet));
                                    }
                                } else {

                                }
                            }
                        }).show();
            } else {
                ToastC.show(getActivity(), "Please select Date First");
            }
        });


        return view;
    }


    // Sends the meeting request for the selected date, time and location
    public final void submitRequest() {
        // Chooses the endpoint and parameters by mode, and the reply goes to case 5. Exhibitor
        // requests send empty location fields. Both attendee modes send manualLocation, which the
        // request button's validation settled just before.
        if (GlobalData.isNetworkAvailable(getActivity())) {
            if (arguments.containsKey("exhibitorName")) {
                GlobalData.getInstance();
                new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.REQUEST_EXHIBITOR_MEETING, Param.exhibitorMeetingParams(session.getEventId(), meetingId, session.getUserId(), selectedDate, selectedTime, "", "", "", manualText), 5, true, this);
            } else {
                if (isFromMeeting) {
                    GlobalData.getInstance();
                    new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.REQUEST_MEETING, Param.meetingParams(session.getEventId(), meetingId, session.getUserId(), selectedDate, selectedTime, manualLocation, session.getUserType(), manualText), 5, true, this);

                } else {
                    GlobalData.getInstance();
                    new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.REQUEST_MEETING, Param.meetingParams(session.getEventId(), SessionManager.selectedAttendeeId, session.getUserId(), selectedDate, selectedTime, manualLocation, session.getUserType(), manualText), 5, true, this);

                }
            }

        } else {
            ToastC.show(getActivity(), getString(R.string.noInernet));
        }
    }

    /**
     * Opened from reply 4 with the list that includes the manual-entry row. Picking index 0 shows
     * the manual input row, and any other pick hides it. After a pick, while locationText holds
     * text, a click listener is put on locationText that reopens the same picker, so the user can
     * change location without choosing the time again. The listener is replaced on each pick.
     */
    public final void showLocationDialog() {
        if (locations.size() != 0) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.select_locationEnter)
                    .items(locations)
                    .itemsCallback((dialog, view, which, text) -> {
                        selectedLocationIndex = which;
                        if (selectedLocationIndex == 0) {
                            manualLocationLayout.setVisibility(View.VISIBLE);
                            if (!locationText.getText().toString().equalsIgnoreCase("")) {
                                locationText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (locations.size() != 0) {
                                            new MaterialDialog.Builder(getActivity())
                                                    .title(R.string.select_locationEnter)
                                                    .items(locations)
                                                    .itemsCallback((dialog, view, which, text) -> {
                                                        selectedLocationIndex = which;
                                                        if (selectedLocationIndex == 0) {
                                                            manualLocationLayout.setVisibility(View.VISIBLE);
                                                        } else {
                                                            manualLocationLayout.setVisibility(View.GONE);
                                                        }
                                                        locationText.setError(null);
                                                        locationInput.setError(null);
                                                        locationText.setText(locations.get(which));
                                                    }).show();
                                        } else {
                                            ToastC.show(getActivity(), "Please Select Date and Time First");
                                        }

                                    }
                                });
                            }
                        } else {
                            manualLocationLayout.setVisibility(View.GONE);
                            if (!locationText.getText().toString().equalsIgnoreCase("")) {
                                locationText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (locations.size() != 0) {
                                            new MaterialDialog.Builder(getActivity())
                                                    .title(R.string.select_locationEnter)
                                                    .items(locations)
                                                    .itemsCallback((dialog, view, which, text) -> {
                                                        selectedLocationIndex = which;
                                                        if (selectedLocationIndex == 0) {
                                                            manualLocationLayout.setVisibility(View.VISIBLE);
                                                        } else {
                                                            manualLocationLayout.setVisibility(View.GONE);
                                                        }
                                                        locationText.setError(null);
                                                        locationInput.setError(null);
                                                        locationText.setText(locations.get(which));
                                                    }).show();
                                        } else {
                                            ToastC.show(getActivity(), "Please Select Date and Time First");
                                        }

                                    }
                                });
                            }
                        }
                        // Runs after either branch. The listener check above therefore sees the
                        // text from before this pick, and the picked entry, including the
                        // manual-entry row, then becomes the shown location text.
                        locationText.setError(null);
                        locationInput.setError(null);
                        locationText.setText(locations.get(which));
                    }).show();
        } else {
            ToastC.show(getActivity(), "Please Select Date and Time First");
        }
    }

    // Location picker used when manual location entry is not allowed
    public final void showLocationDialogNoManual() {
        // Opened from reply 4 when manual entry is disallowed, so index 0 is a real location. The
        // manual input row is always hidden, and the index is recorded only.
        if (locations.size() != 0) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.select_locationEnter)
                    .items(locations)
                    .itemsCallback((dialog, view, which, text) -> {
                        selectedLocationIndex = which;

                        manualLocationLayout.setVisibility(View.GONE);
                        if (!locationText.getText().toString().equalsIgnoreCase("")) {
                            // Installs a listener that reopens this picker from the location
                            // field, the same way showLocationDialog does, but without toggling
                            // the manual input row.
                            locationText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (locations.size() != 0) {
                                        new MaterialDialog.Builder(getActivity())
                                                .title(R.string.select_locationEnter)
                                                .items(locations)
                                                .itemsCallback((dialog, view, which, text) -> {
                                                    selectedLocationIndex = which;

                                                    locationText.setError(null);
                                                    locationInput.setError(null);
                                                    locationText.setText(locations.get(which));
                                                }).show();
                                    } else {
                                        ToastC.show(getActivity(), "Please Select Date and Time First");
                                    }

                                }
                            });
                        }


                        // Clearing both errors removes any "Please Select Location" mark left by
                        // an earlier request-button press.
                        locationText.setError(null);
                        locationInput.setError(null);
                        locationText.setText(locations.get(which));
                    }).show();
        } else {
            ToastC.show(getActivity(), "Please Select Date and Time First");
        }
    }


}
