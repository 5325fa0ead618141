/*
 * Collects optional extras for a serve entry: a task list and a location address, both held in
 * public fields that outlive the view. onCreateView builds the options view and registers this
 * fragment as its listener. Clicks open text-entry, delete-confirmation or address dialogs whose
 * callbacks update the fields and push them back into the view. onResume re-applies a chosen
 * address and a non-empty task list to a newly built view, and removed tasks are kept in a second
 * list read through getDeletedTasks.
 */
package org.mivaro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Person;
import org.mivaro.content.Task;
import org.mivaro.utils.BaseApplication;
import org.mivaro.widget.ServeAdditionalOptionsView;

public class ServeAdditionalOptionsFragment extends Fragment implements ServeAdditionalOptionsView.AdditionalOptionsListener {

  /**
   * Current tasks in display order; new tasks are appended, confirmed deletions are removed, and
   * the whole list is re-sent to the view after each change.
   */
  public List<Task> tasks = new LinkedList<Task>();

  /**
   * Tasks the user confirmed for removal; they no longer appear in tasks, so this list is the only
   * record of them for the caller of getDeletedTasks.
   */
  List<Task> deletedTasks = new LinkedList<Task>();

  /**
   * Written only by the address dialog callback: true when the entered address matches the
   * member's profile address according to addressMatches.
   */
  public boolean useMyAddress;
  public String address1;
  public String address2;
  public String city;
  public String state;
  public String zip;
  public String country;

  /**
   * False until the address dialog reports an address; until then the address fields stay null and
   * the dialog is prefilled from the member profile.
   */
  public boolean addressChosen;

  ServeAdditionalOptionsView optionsView;
  Person member;

  /**
   * True for a null reference or for the literal text null in any letter case.
   */
  public static boolean isNullString(String s) {
    return s == null || s.toLowerCase().equals("null");
  }
  static boolean addressMatches(Person p,
                                String address1,
                                String address2,
                                String city,
                                String state,
                                String zip,
                                String country) {
    // Empty address lines act as wildcards, so a blank second line still matches; city, state, zip
    // and country must be non-null and equal ignoring case. For example city Austin matches a
    // member whose city is AUSTIN, but a null city never matches.
    return  (TextUtils.isEmpty(address1) || address1.equalsIgnoreCase(p.getAddress1()))
      &&
        (TextUtils.isEmpty(address2) || address2.equalsIgnoreCase(p.getAddress2()))
      &&
        (city != null && city.equalsIgnoreCase(p.getCity()))
      &&
        (state != null && state.equalsIgnoreCase(p.getState()))
      &&
        (zip != null && zip.equalsIgnoreCase(p.getZip()))
      &&
        (country != null && country.equalsIgnoreCase(p.getCountry()))
    ;
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {

    // Cached for choosing between the my-address and custom-address labels; container must be
    // non-null because its context builds the view.
    member = BaseApplication.getCurrentAccount().getMember();
    optionsView = new ServeAdditionalOptionsView(container.getContext());
    optionsView.setAdditionalOptionsListener(this);

    return optionsView;
  }

  @Override
  public void onResume() {

    super.onResume();

    // Restores the chosen address and its label onto the view, which may have been rebuilt while
    // the fields kept their values.
    if (addressChosen) {
      optionsView.setAddress(address1,
          address2,
          city,
          state,
          zip,
          country);
      if (addressMatches(member, address1, address2, city, state, zip, country)) {

        optionsView.setLocationName(getString(R.string.use_my_address));
      } else {
        optionsView.setLocationName(getString(R.string.use_custom_address));
      }
    }

    // An empty list is not pushed, leaving whatever the view shows by default.
    if (!tasks.isEmpty()) {
      optionsView.setTasks(tasks);
    }
  }

  @Override
  public final void onAddTaskClick() {

    final EnterTextDialogFragment fragment = new EnterTextDialogFragment();

    fragment.setTitle(getString(R.string.serve_add_task));
    fragment.setRequiredErrorMessage(getString(R.string.serve_add_task_text_required));
    fragment.setOnTextEnteredListener(new EnterTextDialogFragment.OnTextEnteredListener() {
      @Override
      public final void onTextEntered(final String text) {

        // Whitespace is trimmed before storing; the task is appended at the end and the full list
        // is then redrawn.
        final String description = text.trim();

        final Task newTask = new Task();
        newTask.setDescription(description);
        tasks.add(newTask);

        optionsView.setTasks(tasks);
      }
    });
    fragment.show(getFragmentManager(), EnterTextDialogFragment.TAG);
  }

  @Override
  public final void onTaskClick(final Task task) {

    final ConfirmationDialogFragment fragment =
        ConfirmationDialogFragment.newInstance(
            String.format(
                getString(R.string.serve_delete_task_confirmation_message),
                task.getDescription()),
                getString(R.string.serve_delete_task_confirmation_title),
                getString(R.string.okay),
                getString(R.string.cancel));
    fragment.setConfirmationDialogFragmentListener(new ConfirmationDialogFragment.ConfirmationDialogFragmentListener() {
      @Override
      public final void onConfirmed() {
        // Moving the task into deletedTasks rather than only dropping it lets getDeletedTasks
        // report it later.
        tasks.remove(task);
        deletedTasks.add(task);
        optionsView.setTasks(tasks);
      }
    });
    fragment.show(getFragmentManager(), ConfirmationDialogFragment.TAG);
  }

  @Override
  public final void onLocationClick() {

    // Read fresh here only for prefilling; the label comparison below uses the member cached in
    // onCreateView.
    final Person m = BaseApplication.getCurrentAccount().getMember();

    AddressDialogFragment fragment;

    // Reopening the dialog after a choice shows the last entered address instead of the profile
    // one.
    if (addressChosen) {
      fragment = AddressDialogFragment.newInstance(address1, address2, city, state, zip, country);
    } else {
      fragment = AddressDialogFragment.newInstance(
          m.getAddress1(),
          m.getAddress2(),
          m.getCity(),
          m.getState(),
          m.getZip(),
          m.getCountry());
    }

    fragment.setOnAddressEnteredListener(new AddressDialogFragment.OnAddressEnteredListener() {
      @Override
      public void onAddressEntered(String address1, String address2, String city, String state, String zip, String country) {

        ServeAdditionalOptionsFragment.this.address1 = address1;
        ServeAdditionalOptionsFragment.this.address2 = address2;
        ServeAdditionalOptionsFragment.this.city = city;
        ServeAdditionalOptionsFragment.this.state = state;
        ServeAdditionalOptionsFragment.this.zip = zip;
        ServeAdditionalOptionsFragment.this.country = country;

        optionsView.setAddress(
            ServeAdditionalOptionsFragment.this.address1,
            ServeAdditionalOptionsFragment.this.address2,
            ServeAdditionalOptionsFragment.this.city,
            ServeAdditionalOptionsFragment.this.state,
            ServeAdditionalOptionsFragment.this.zip,
            ServeAdditionalOptionsFragment.this.country);

        // useMyAddress is decided only here; onResume recomputes just the label.
        if (addressMatches(member,
            ServeAdditionalOptionsFragment.this.address1,
            ServeAdditionalOptionsFragment.this.address2,
            ServeAdditionalOptionsFragment.this.city,
            ServeAdditionalOptionsFragment.this.state,
            ServeAdditionalOptionsFragment.this.zip,
            ServeAdditionalOptionsFragment.this.country)) {
          optionsView.setLocationName(getString(R.string.use_my_address));
          useMyAddress = true;
        } else {
          optionsView.setLocationName(getString(R.string.use_custom_address));
          useMyAddress = false;
        }

        // Once set, onResume and later dialogs work from the stored fields.
        addressChosen = true;
      }
    });

    fragment.show(getFragmentManager(), AddressDialogFragment.TAG);
  }

  /**
   * Returns the field itself, so entries added later also show up to the caller.
   */
  public List<Task> getDeletedTasks() {
    return deletedTasks;
  }

}
