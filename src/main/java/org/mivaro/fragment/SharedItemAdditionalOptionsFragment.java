/*
 * Lets the user pick a location for a shared item, keeping the chosen address in public fields
 * that survive rebuilding of the view. onCreateView builds the options view with this fragment as
 * its listener. A location click opens an address dialog prefilled with either the last chosen
 * address or the member's profile address. The dialog callback stores the address, shows it with a
 * my-address or custom-address label, and marks a choice as made so onResume can restore it.
 */
package org.mivaro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Person;
import org.mivaro.utils.BaseApplication;
import org.mivaro.widget.SharedItemAdditionalOptionsView;

public class SharedItemAdditionalOptionsFragment extends Fragment implements SharedItemAdditionalOptionsView.AdditionalOptionsListener {

  /**
   * Updated only by the dialog callback: true when the entered address matches the member's
   * profile.
   */
  public boolean useMyAddress;
  public String address1;
  public String address2;
  public String city;
  public String state;
  public String zip;
  public String country;

  /**
   * Stays false until the first dialog result; the address fields are null until then.
   */
  public boolean addressChosen;

  SharedItemAdditionalOptionsView optionsView;
  Person member;
  
  /**
   * Treats null and the text null in any letter case alike.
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
    // Blank address lines match anything; city, state, zip and country must each be non-null and
    // equal ignoring case, so a member with a null zip never matches.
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

    // Cached for the label comparison; the view needs a non-null container for its context.
    member = BaseApplication.getCurrentAccount().getMember();
    optionsView = new SharedItemAdditionalOptionsView(container.getContext());
    optionsView.setAdditionalOptionsListener(this);

    return optionsView;
  }

  @Override
  public void onResume() {

    super.onResume();

    // Re-shows a previously chosen address on the possibly rebuilt view and recomputes only the
    // label, not useMyAddress.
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
  }

  @Override
  public final void onLocationClick() {

    // Fetched again for prefilling only; the matching below uses the member cached at view
    // creation.
    final Person m = BaseApplication.getCurrentAccount().getMember();

    AddressDialogFragment fragment;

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

        SharedItemAdditionalOptionsFragment.this.address1 = address1;
        SharedItemAdditionalOptionsFragment.this.address2 = address2;
        SharedItemAdditionalOptionsFragment.this.city = city;
        SharedItemAdditionalOptionsFragment.this.state = state;
        SharedItemAdditionalOptionsFragment.this.zip = zip;
        SharedItemAdditionalOptionsFragment.this.country = country;

        optionsView.setAddress(
            SharedItemAdditionalOptionsFragment.this.address1,
            SharedItemAdditionalOptionsFragment.this.address2,
            SharedItemAdditionalOptionsFragment.this.city,
            SharedItemAdditionalOptionsFragment.this.state,
            SharedItemAdditionalOptionsFragment.this.zip,
            SharedItemAdditionalOptionsFragment.this.country);

        // The label and useMyAddress are set together from this one comparison.
        if (addressMatches(member,
            SharedItemAdditionalOptionsFragment.this.address1,
            SharedItemAdditionalOptionsFragment.this.address2,
            SharedItemAdditionalOptionsFragment.this.city,
            SharedItemAdditionalOptionsFragment.this.state,
            SharedItemAdditionalOptionsFragment.this.zip,
            SharedItemAdditionalOptionsFragment.this.country)) {
          optionsView.setLocationName(getString(R.string.use_my_address));
          useMyAddress = true;
        } else {
          optionsView.setLocationName(getString(R.string.use_custom_address));
          useMyAddress = false;
        }

        // Once set, the next dialog opens with the stored address rather than the profile address.
        addressChosen = true;
      }
    });

    fragment.show(getFragmentManager(), AddressDialogFragment.TAG);
  }

}
