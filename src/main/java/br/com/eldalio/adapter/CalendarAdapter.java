/*
 * Turns a month into a grid of "yyyy-MM-dd" strings, a whole number of weeks long. The grid starts
 * with the trailing days of the previous month and ends with the leading days of the next. The
 * constructor pins the given calendar to day 1 and keeps a copy of the original date as today.
 * refreshDays then fills the static dates list, and getView greys out cells outside the month,
 * colours marked days and highlights today.
 */
package br.com.eldalio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.eldalio.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends BaseAdapter
{
    private Calendar month;
    public GregorianCalendar previousMonth;
    public GregorianCalendar gridStart;
    private GregorianCalendar today;
    
    private ArrayList<String> items;
    /**
     * Static, so every instance shares this one list; each constructor replaces it and refreshDays
     * clears and refills it.
     */
    public static List<String> dates;
    
    DateFormat dateFormat;
    private Context context;

    private ArrayList<String> markedDates;
    
    int maxWeeks;
    int totalCells;
    int daysInPreviousMonth;
    int gridOffset;
    int firstDayOfWeek;
    
    String currentDate;
    String todayString;
    
    private View selectedView;
    
    public CalendarAdapter(Context context, GregorianCalendar monthCalendar)
    {
        dates = new ArrayList<String>();
        Locale.setDefault(Locale.getDefault());
        month = monthCalendar;
        // Cloned before month is moved to day 1, so today keeps the day the caller passed.
        today = (GregorianCalendar) monthCalendar.clone();
        this.context = context;
        // month is the caller's own calendar object, so the caller also sees it moved to day 1.
        month.set(GregorianCalendar.DAY_OF_MONTH, 1);
        
        items = new ArrayList<String>();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        
        todayString = dateFormat.format(today.getTime());
        refreshDays();
    }
    
    /**
     * Finds the number of days in the previous month.
     */
    private int daysInPreviousMonth() {
        // Moves previousMonth to the previous month and returns its length, e.g. March 2024 gives
        // 29. January wraps to December of the year before. The day stays 1, so the month change
        // never overflows.
        if (month.get(GregorianCalendar.MONTH) == month
            .getActualMinimum(GregorianCalendar.MONTH))
        {
            previousMonth.set((month.get(GregorianCalendar.YEAR)- 1), month
                .getActualMaximum(GregorianCalendar.MONTH), 1);
        }
        else
        {
            previousMonth.set(GregorianCalendar.MONTH, month
                .get(GregorianCalendar.MONTH)- 1);
        }
        
        return previousMonth
            .getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    }
    
    public void refreshDays()
    {
        items.clear();
        dates.clear();
        Locale.setDefault(Locale.getDefault());
        previousMonth = (GregorianCalendar) month.clone();
        
        // Calendar numbers weekdays from SUNDAY = 1 to SATURDAY = 7, so firstDayOfWeek - 1 cells
        // come before day 1.
        firstDayOfWeek = month.get(GregorianCalendar.DAY_OF_WEEK);
        maxWeeks = month.getActualMaximum(GregorianCalendar.WEEK_OF_MONTH);
        // For example, a month spanning 5 weeks gives 35 cells.
        totalCells = maxWeeks * 7; // DAYS_IN_WEEK
        
        daysInPreviousMonth = daysInPreviousMonth();
        // For example, if the month starts on a Wednesday (4) and the previous month has 31 days,
        // gridOffset is 28 and the grid starts on the 29th. If the month starts on a Sunday, day
        // 32 is set, and the lenient calendar rolls it to day 1 of this month.
        gridOffset = daysInPreviousMonth - (firstDayOfWeek - 1);
        gridStart = (GregorianCalendar) previousMonth.clone();
        gridStart.set(GregorianCalendar.DAY_OF_MONTH, gridOffset + 1);
        
        for (int n = 0; n < totalCells; n++)
        {
            currentDate = dateFormat.format(gridStart.getTime());
            gridStart.add(GregorianCalendar.DAY_OF_MONTH, 1);
            
            dates.add(currentDate);
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes show on the next redraw.
     */
    public void setMarkedDates(ArrayList<String> markedDates) 
    {
        this.markedDates = markedDates;
    }
    
    public int getCount()
    {
        return dates.size();
    }
    
    public Object getItem(int position)
    {
        return dates.get(position);
    }
    
    public long getItemId(int position)
    {
        return 0;
    }
    
    // create a new view for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View calendarCell = convertView;
        
        if (calendarCell == null)
        {
            LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            calendarCell = layoutInflater.inflate(R.layout.calendar_item, null);
        }
        
        TextView txtDate = (TextView) calendarCell.findViewById(R.id.date);
        String date = dates.get(position);
        
        // Keeps only the day with its leading zeros stripped, so "2024-03-05" shows as "5".
        String[] splitedDate = date.split("-");
        date = splitedDate[2].replaceFirst("^0*", ""); // dia
        
        // Early cells showing a day above 1 belong to the previous month, and late cells showing a
        // day below 7 belong to the next. For example, a cell at position 2 showing 30 is greyed
        // and made unclickable.
        if (Integer.parseInt(date) > 1 && position < firstDayOfWeek)
        {
            txtDate.setTextColor(Color.parseColor("#9ca3a9"));
            calendarCell.setBackgroundColor(Color.parseColor("#d7d9db"));
            txtDate.setClickable(false);
            txtDate.setFocusable(false);
        }
        else if (Integer.parseInt(date) < 7 && position > 28)
        {
            txtDate.setTextColor(Color.parseColor("#9ca3a9"));
            calendarCell.setBackgroundColor(Color.parseColor("#d7d9db"));
            txtDate.setClickable(false);
            txtDate.setFocusable(false);
        }
        else
        {
            txtDate.setTextColor(Color.parseColor("#4a5660"));
            calendarCell.setBackgroundColor(Color.parseColor("#f5f7f9"));
            
            // Marked dates are matched against the bare day number such as "5", not against the
            // full date string.
            if (markedDates != null && markedDates.contains(date))
            {
                txtDate.setTextColor(Color.parseColor("#e68400"));
            }
        }
        
        // Today is matched on the full date. Its cell turns blue and is kept as selectedView, and
        // its text turns white unless the day is marked.
        if (dates.get(position).equals(todayString))
        {
            if (markedDates != null && markedDates.contains(date))
            {

            }
            else
            {
                txtDate.setTextColor(Color.WHITE);
            }
            
            calendarCell.setBackgroundColor(Color.parseColor("#379bff"));
            selectedView = calendarCell;
        }
        
        txtDate.setText(date);
        date = dates.get(position);
        
        if (date.length() == 1)
        {
            date = "0" + date;
        }
        
        String monthString = "" + (month.get(GregorianCalendar.MONTH) + 1);
        
        if (monthString.length() == 1)
        {
            monthString = "0" + monthString;
        }
        
        return calendarCell;
    }

}
