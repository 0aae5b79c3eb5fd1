package com.obleno.common.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The months ("yyyy-MM") the user had classes in; stringToDate() turns them into dates. */
public class AttendListData {
    public List<String> classDateList = new ArrayList<>();
    public transient List<Date> attendListDate = new ArrayList<>();

    public void stringToDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.US);
        attendListDate = new ArrayList<>();
        for (String day : classDateList) {
            try {
                attendListDate.add(format.parse(day));
            } catch (ParseException e) {
                // a month the server wrote in another form is left out
            }
        }
    }
}
