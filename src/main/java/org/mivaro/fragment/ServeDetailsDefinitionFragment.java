/*
 * Holds the serve date, date type and person count for a serve detail form. Setters store presets,
 * onCreateView copies them into a newly built view on top of a today default, and the getters then
 * read back whatever the view holds. getSummary works before the view exists by formatting the
 * presets itself.
 */
package org.mivaro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Date;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.DateUtils;
import org.mivaro.widget.ServeDetailsDefinitionView;

public class ServeDetailsDefinitionFragment extends Fragment {

  /**
   * Preset serve date in seconds, multiplied by 1000 wherever it is used; stays null until
   * setDate.
   */
  private Long date;
  private String dateType;
  private Integer personCount;

  public ServeDetailsDefinitionView definitionView;

  /**
   * Reads from the view, so this and the other two getters need onCreateView to have run first.
   */
  public Date getDate() {
    return definitionView.getServeDate();
  }

  public int getPersonCount() {
    return definitionView.getPersonCount();
  }

  public String getServeDateType() {
    return definitionView.getServeDateType();
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {

    definitionView = new ServeDetailsDefinitionView(container.getContext());

    final Date now = new Date();

    // Default to the current date, then apply any preset values
    definitionView.setDate(now.getTime());
    if (date!= null) {
      // Converts seconds to milliseconds, e.g. 1,500,000 becomes 1,500,000,000.
      definitionView.setDate(date*1000L);
    }
    if (personCount != null) {
      definitionView.setPersonCount(personCount);
    }
    if (dateType != null) {
      definitionView.setDateType(dateType);
    }

    return definitionView;
  }

  public void setDate(long uxd) {
    date = uxd;
  }

  public void setPersonCount(int personCount) {
    this.personCount = personCount;
  }

  public void setDateType(String dateType) {
    this.dateType = dateType;
  }

  /**
   * Prefers the view's own summary; without a view all three presets are required, the count
   * choosing the plural form of the people phrase, and otherwise null is returned.
   */
  public String getSummary() {
    if (definitionView != null) {
      return definitionView.getSummary();
    } else if (date != null && personCount != null && dateType != null) {
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(((long) this.date * (long) 1000));
      return ServeDetailsDefinitionView.formatSummary(
          BaseApplication.getAppContext()
              .getResources()
              .getQuantityString(
                      R.plurals.numberOfPeople,
                      personCount,
                      personCount),
          dateType,
          DateUtils.formatMonth(cal.getTime()),
          Integer.toString(cal.get(Calendar.DAY_OF_MONTH)),
          Integer.toString(cal.get(Calendar.YEAR)));
    }
    return null;
  }
}
