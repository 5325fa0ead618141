/*
 * Shows one group's details in a fragment. onCreateView reads the group id from the arguments,
 * finds its views and takes any group already held by a hosting GroupActivity. onResume then
 * either binds that group at once or starts a ChurchGroupTask behind a full-screen progress
 * overlay. bindGroupDetails fills and hides the text rows, loads the images, builds the leader and
 * member rows, starts the tag load and sets the action button from memberGroups. Joining or
 * requesting membership disables that button and shows the overlay, and the listener objects
 * passed to each task handle the outcome.
 */
package org.mivaro.activity;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.table.pillarbiblefellowship.R;
import org.mivaro.content.Group;
import org.mivaro.content.GroupMember;
import org.mivaro.content.Tag;
import org.mivaro.content.TagCollection;
import org.mivaro.http.Server;
import org.mivaro.task.AddGroupMembershipTask;
import org.mivaro.task.ChurchGroupTask;
import org.mivaro.task.GetGroupRequestTask;
import org.mivaro.task.GetGroupTagsTask;
import org.mivaro.task.GroupsForUserTask;
import org.mivaro.task.RequestGroupMembershipTask;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.ImageLoader;
import org.mivaro.widget.CustomScrollView;
import org.mivaro.widget.ImageViewRoundable;

public class GroupActivity$GroupFragment extends Fragment {
   /**
    * Read from the "groupId" argument; 0 is treated as "not found". The join, request, tag and
    * request-status tasks all use it.
    */
   int groupId;
   /**
    * May come from the hosting GroupActivity in onCreateView; while it is null, onResume fetches
    * it instead of binding.
    */
   Group group;
   ChurchGroupTask groupTask;
   private View rootView;
   private ImageView backgroundImage;
   ImageView blurredBackground;
   private View progressWrapper;
   private CustomScrollView scroller;
   /**
    * Full display height in pixels, read once in onCreateView.
    */
   int screenHeight;
   /**
    * Stays 0 until onCreate resolves the theme's action bar size, and stays 0 if the theme lacks
    * that attribute.
    */
   int actionBarHeight = 0;
   private GetGroupTagsTask tagsTask;
   /**
    * setButton searches this list by group id, so while it is empty the user is treated as not a
    * member.
    */
   List<Group> memberGroups = new ArrayList<Group>();
   GroupsForUserTask memberGroupsTask;
   View transparentHeader;

   // Makes each tag inside the collection's text a clickable span.
   SpannableString buildTagSpannable(TagCollection collection) {
      // The search offset advances past each matched tag, so a tag text that also appears inside
      // an earlier tag is not matched there. This requires each tag value to appear in the
      // collection's text in the same order as getItems(). Example: for the text "Youth, Men",
      // "Youth" spans 0–5, the search resumes at 6, and "Men" is found at 7–10.
      SpannableString string = new SpannableString(collection.toString());
      int searchStart = 0;
      for (Tag tag : collection.getItems()) {
         int tagStart = string.toString().indexOf(tag.getValue(), searchStart);
         int tagEnd = tagStart + tag.getValue().length();
         searchStart = tagEnd + 1;
         string.setSpan(new GroupActivity$GroupFragment$25(this, tag), tagStart, tagEnd, 0);
      }
      return string;
   }

   /**
    * Pops the back stack first, then hides the soft keyboard only if a view exists. When called
    * from onCreateView, getView() is still null, so only the pop happens.
    */
   private void closeFragment() {
      if(this.getActivity() != null) {
         this.getActivity().getFragmentManager().popBackStack();
      }

      if(this.getView() != null) {
         ((InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
      }

   }

   @TargetApi(16)
   final void bindGroupDetails(View v) {
      TextView nameText = (TextView)v.findViewById(R.id.name);
      TextView locationText = (TextView)v.findViewById(R.id.location);
      ImageView avatar = (ImageView)v.findViewById(R.id.avatar);
      TextView description = (TextView)v.findViewById(R.id.description);
      TextView addressText = (TextView)v.findViewById(R.id.address_text);
      TextView timeText = (TextView)v.findViewById(R.id.time_text);
      TextView groupTypeText = (TextView)v.findViewById(R.id.group_type_text);
      TextView campusText = (TextView)v.findViewById(R.id.campus_text);
      final String name = this.group.getName();
      String location = this.group.getCityAndState();
      final String address = this.group.getFullAddress();
      String time = this.group.getDayAndTime();
      String itemDescription = this.group.getDescription();
      String groupType = this.group.getType();
      String campus = this.group.getCampus();
      View addressWrapper = v.findViewById(R.id.address_wrapper);
      View timeWrapper = v.findViewById(R.id.time_wrapper);
      View groupTypeWrapper = v.findViewById(R.id.group_type_wrapper);
      View campusWrapper = v.findViewById(R.id.campus_wrapper);
      // name, location and address are dereferenced directly and must be non-null. time, type,
      // campus and description may be null, and their rows are hidden then, just as for blank
      // strings.
      if(name.trim().isEmpty()) {
         nameText.setVisibility(View.GONE);
      } else {
         nameText.setVisibility(View.VISIBLE);
         nameText.setText(name);
      }

      if(location.trim().isEmpty()) {
         locationText.setVisibility(View.GONE);
      } else {
         locationText.setVisibility(View.VISIBLE);
         locationText.setText(location);
      }

      if(address.trim().isEmpty()) {
         addressWrapper.setVisibility(View.GONE);
      } else {
         addressWrapper.setVisibility(View.VISIBLE);
         addressText.setText(address);
         View addressIcon = v.findViewById(R.id.address_icon);
         // One listener holding both location and address serves the address text and its icon, so
         // tapping either acts the same way.
         GroupActivity$GroupFragment$9 listener = new GroupActivity$GroupFragment$9(this, location, address);
         addressText.setOnClickListener(listener);
         addressIcon.setOnClickListener(listener);
      }

      if(time != null && !time.trim().isEmpty()) {
         timeWrapper.setVisibility(View.VISIBLE);
         timeText.setText(time);
      } else {
         timeWrapper.setVisibility(View.GONE);
      }

      if(groupType != null && !groupType.trim().isEmpty()) {
         groupTypeWrapper.setVisibility(View.VISIBLE);
         groupTypeText.setText(groupType);
      } else {
         groupTypeWrapper.setVisibility(View.GONE);
      }

      if(campus != null && !campus.trim().isEmpty()) {
         campusWrapper.setVisibility(View.VISIBLE);
         campusText.setText(campus);
      } else {
         campusWrapper.setVisibility(View.GONE);
      }

      if(itemDescription != null && !itemDescription.trim().isEmpty()) {
         description.setVisibility(View.VISIBLE);
         description.setText(itemDescription);
      } else {
         description.setVisibility(View.GONE);
      }

      // These helpers run on every bind, so setLeaders and setMembers clear their containers first
      // to avoid duplicate rows.
      this.setButton(v);
      this.setTags(v);
      this.setLeaders(v);
      this.setMembers(v);
      // The avatar uses fallback 0 while the banner falls back to icon_empty_background. Fresh
      // Options objects are built for each call.
      ImageLoader.Options bitmapOptions = new ImageLoader.Options(false, true, true, null);
      BaseApplication.getImageLoader().displayWithOptionsAndFallback(this.group.getAvatarImageLarge(), avatar, bitmapOptions, 0);
      bitmapOptions = new ImageLoader.Options(false, true, true, null);
      BaseApplication.getImageLoader().displayWithOptionsAndFallback(this.group.getBannerImageLarge(), this.backgroundImage, bitmapOptions, R.drawable.icon_empty_background);
      // The blurred copy of the banner is loaded only on API 17 and above; below that it is
      // hidden. Its options differ from the banner's only in the first flag.
      if(Build.VERSION.SDK_INT >= 17) {
         bitmapOptions = new ImageLoader.Options(true, true, true, null);
         BaseApplication.getImageLoader().displayWithOptions(this.group.getBannerImageLarge(), this.blurredBackground, bitmapOptions);
      } else {
         this.blurredBackground.setVisibility(View.GONE);
      }

      if(v.getViewTreeObserver() != null) {
         v.getViewTreeObserver().addOnGlobalLayoutListener(new GroupActivity$GroupFragment$10(this, v));
      }

      // The scroll listener is registered on the same API 17 condition as the blurred image.
      if(Build.VERSION.SDK_INT >= 17) {
         this.scroller.setOnScrollChangedListener(new GroupActivity$GroupFragment$11(this));
      }

      // Binding ends by removing the overlay and showing the scroller that getGroup hid.
      this.showLoading(false, false);
   }

   /**
    * Sends the current account's member id with the group id. The button stays disabled, and the
    * overlay stays up with the content visible, until one of the three listeners runs.
    */
   void joinGroup(Button button) {
      AddGroupMembershipTask task = new AddGroupMembershipTask(this.groupId, BaseApplication.getCurrentAccount().getMember().getId());
      task.setOnCancelListener(new GroupActivity$GroupFragment$22(this, button));
      task.setOnErrorListener(new GroupActivity$GroupFragment$23(this, button));
      task.setOnTaskCompletableListener(new GroupActivity$GroupFragment$24(this, button));
      button.setEnabled(false);
      this.showLoading(true, false);
      task.execute(new Void[0]);
   }

   /**
    * hideScroller matters only when showing, so content can stay visible under the overlay. Hiding
    * always makes the scroller visible again. The null checks allow calls before onCreateView has
    * bound the views.
    */
   final void showLoading(boolean show, boolean hideScroller) {
      if(show) {
         if(this.scroller != null && hideScroller) {
            this.scroller.setVisibility(View.GONE);
         }

         if(this.progressWrapper != null) {
            this.progressWrapper.setVisibility(View.VISIBLE);
            // Each state installs its own touch handler on the overlay, replacing the previous
            // one.
            this.progressWrapper.setOnTouchListener(new GroupActivity$GroupFragment$7(this));
         }
      } else {
         if(this.scroller != null) {
            this.scroller.setVisibility(View.VISIBLE);
         }

         if(this.progressWrapper != null) {
            this.progressWrapper.setVisibility(View.GONE);
            this.progressWrapper.setOnTouchListener(new GroupActivity$GroupFragment$8(this));
         }
      }

   }

   /**
    * Unlike joinGroup, passes only the group id, and has the same disable, overlay and
    * three-listener pattern.
    */
   void requestMembership(Button button) {
      RequestGroupMembershipTask task = new RequestGroupMembershipTask(this.groupId);
      task.setOnCancelListener(new GroupActivity$GroupFragment$19(this, button));
      task.setOnErrorListener(new GroupActivity$GroupFragment$20(this, button));
      task.setOnTaskCompletableListener(new GroupActivity$GroupFragment$21(this, button));
      button.setEnabled(false);
      this.showLoading(true, false);
      task.execute(new Void[0]);
   }

   /**
    * Cancels any earlier fetch so that only one group request is in flight. The scroller is hidden
    * because there is no group to show yet.
    */
   private void getGroup() {
      if(this.groupTask != null) {
         this.groupTask.cancel(true);
      }

      this.groupTask = new ChurchGroupTask(BaseApplication.getCurrentShareLocation(), this.groupId);
      this.groupTask.setOnTaskCompletableListener(new GroupActivity$GroupFragment$1(this));
      this.groupTask.setOnErrorListener(new GroupActivity$GroupFragment$2(this));
      this.groupTask.setOnCancelListener(new GroupActivity$GroupFragment$3(this));
      this.groupTask.execute(new Void[0]);
      this.showLoading(true, true);
   }

   /**
    * Uses the same cancel-then-restart pattern as getGroup, but shows no overlay.
    */
   final void getMemberGroups() {
      if(this.memberGroupsTask != null) {
         this.memberGroupsTask.cancel(true);
      }

      this.memberGroupsTask = new GroupsForUserTask(BaseApplication.getCurrentAccount());
      this.memberGroupsTask.setOnErrorListener(new GroupActivity$GroupFragment$4(this));
      this.memberGroupsTask.setOnCancelListener(new GroupActivity$GroupFragment$5(this));
      this.memberGroupsTask.setOnTaskCompletableListener(new GroupActivity$GroupFragment$6(this));
      this.memberGroupsTask.execute(new Void[0]);
   }

   /**
    * A linear search of memberGroups by id decides between "view group" and the join path.
    */
   private void setButton(View v) {
      boolean isMember = false;
      Iterator<Group> groupIterator = this.memberGroups.iterator();

      while(groupIterator.hasNext()) {
         Group memberGroup = groupIterator.next();
         if(memberGroup.getId() == this.groupId) {
            isMember = true;
            break;
         }
      }

      Button actionButton = (Button)v.findViewById(R.id.btn_action);
      if(isMember) {
         actionButton.setText(R.string.view_group);
         this.setViewGroupClickListener(actionButton);
         // Only the member branch makes the button visible here. For non-members its visibility is
         // left to the request-status task's listener.
         actionButton.setVisibility(View.VISIBLE);
      } else {
         // For non-members, asks whether a request is already pending for this member. The
         // listener receives the member id and the button so it can adjust the button once the
         // task answers.
         int memberId = BaseApplication.getCurrentAccount().getMember().getId();
         GetGroupRequestTask groupRequestTask = new GetGroupRequestTask(BaseApplication.getCurrentAccount(), this.groupId, memberId);
         groupRequestTask.setOnTaskCompletableListener(new GroupActivity$GroupFragment$12(this, memberId, actionButton));
         groupRequestTask.execute(new Void[0]);
      }

      if(!isMember) {
         // Written after the task is started, so join_group is the label until the request task's
         // listener changes it.
         actionButton.setText(R.string.join_group);
      }

   }

   /**
    * Also passes the group to the hosting GroupActivity, which is where onCreateView looks for it
    * when the view is rebuilt.
    */
   final void setGroup(Group group) {
      this.group = group;
      if(this.getActivity() instanceof GroupActivity) {
         ((GroupActivity)this.getActivity()).setGroup(this.group);
      }

   }

   private void setLeaders(View v) {
      if(this.getActivity() != null) {
         LayoutInflater inflater = this.getActivity().getLayoutInflater();
         LinearLayout leadersLayout = (LinearLayout)v.findViewById(R.id.leaders);
         // Cleared first because onResume rebinds on every resume.
         leadersLayout.removeAllViews();
         int leadersCount = 0;
         int i = 0;
         Iterator<GroupMember> leaderIterator = this.group.getLeaders().iterator();

         while(leaderIterator.hasNext()) {
            GroupMember member = leaderIterator.next();
            // Only leaders whose member details are active get a row, and leadersCount counts
            // those rows to decide whether to hide the section.
            if(member.isLeader() && member.getMemberDetails().isActive()) {
               ++leadersCount;
               // Inflated against v without attaching, so the row takes its layout parameters from
               // that parent before being added to leadersLayout.
               View row = inflater.inflate(R.layout.row_people, (ViewGroup)v, false);
               ((TextView)row.findViewById(R.id.name)).setText(member.getMemberDetails().getName());
               row.findViewById(R.id.location).setVisibility(View.GONE);
               ImageView avatar = (ImageView)row.findViewById(R.id.avatar);
               ImageLoader.getInstance().display(member.getMemberDetails().getAvatarImageMedium(), avatar);
               avatar.setOnClickListener(new GroupActivity$GroupFragment$14(this, member));
               leadersLayout.addView(row);
               // i counts rows already added and is compared with the full leader list size. With
               // three active leaders, dividers follow the first two rows and none follows the
               // third.
               if(i < this.group.getLeaders().size() - 1) {
                  inflater.inflate(R.layout.row_comment_divider, leadersLayout, true);
               }

               ++i;
            }
         }

         if(leadersCount == 0) {
            v.findViewById(R.id.leaders_wrapper).setVisibility(View.GONE);
         }

      }
   }

   private void setMembers(View v) {
      if(this.getActivity() != null) {
         LinearLayout membersLayout = (LinearLayout)v.findViewById(R.id.members_list);
         boolean wasEmpty = false;
         // The flag is set when the list already had children, that is, on a rebind. The slide-in
         // below therefore runs only when the list started with no children.
         if(membersLayout.getChildCount() > 0) {
            wasEmpty = true;
         }

         membersLayout.removeAllViews();
         HorizontalScrollView horizontalScrollView = (HorizontalScrollView)v.findViewById(R.id.members_list_wrapper);
         // Unit 1 is density-independent pixels, so 20dp becomes 40px at density 2.0. All rows
         // share this one params object: wrap-content size with top and right margins.
         int sideMargin = (int)TypedValue.applyDimension(1, 20.0F, this.getResources().getDisplayMetrics());
         android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(-2, -2);
         lp.setMargins(0, sideMargin, sideMargin, 0);
         int memberCount = 0;
         LayoutInflater inflater = this.getActivity().getLayoutInflater();
         // When the group has no members, the wrapper's visibility is not changed here.
         if(!this.group.getMembers().isEmpty()) {
            View membersWrapper = v.findViewById(R.id.members_wrapper);
            membersWrapper.setVisibility(View.VISIBLE);
            v.findViewById(R.id.members_view_all).setOnClickListener(new GroupActivity$GroupFragment$15(this));
            Iterator<GroupMember> memberIterator = this.group.getMembers().iterator();

            while(memberIterator.hasNext()) {
               GroupMember member = memberIterator.next();
               if(member.getMemberDetails().isActive()) {
                  // Inflated with no parent, so the explicit params set on the next line are what
                  // size the row.
                  View row = inflater.inflate(R.layout.list_item_member, (ViewGroup)null);
                  row.setLayoutParams(lp);
                  ImageViewRoundable avatar = (ImageViewRoundable)row.findViewById(R.id.member_avatar);
                  BaseApplication.getImageLoader().displayWithFallback(member.getMemberDetails().getAvatarImageMedium(), avatar, R.drawable.icon_empty_user);
                  TextView firstNameText = (TextView)row.findViewById(R.id.member_name);
                  firstNameText.setText(member.getMemberDetails().getFirstName());
                  final int memberId = member.getMemberDetails().getId();
                  // Each row captures its member's id for its click listener.
                  row.setOnClickListener(new GroupActivity$GroupFragment$16(this, memberId));
                  membersLayout.addView(row);
                  ++memberCount;
               }
            }

            if(!wasEmpty) {
               // Slides the horizontal list from 500px to the right into place over 750 ms.
               ObjectAnimator anim = ObjectAnimator.ofFloat(horizontalScrollView, "translationX", new float[]{500.0F, 0.0F});
               anim.setDuration(750L);
               anim.start();
            }

            // Members exist but none is active, so the section is hidden again after being shown
            // above.
            if(memberCount == 0) {
               membersWrapper.setVisibility(View.GONE);
            }
         }

      }
   }

   private void setTags(View v) {
      // A new tag task is created on each bind; both listeners get the root view in order to fill
      // it. The server is passed to execute rather than to the constructor.
      this.tagsTask = new GetGroupTagsTask(BaseApplication.getCurrentAccount(), this.groupId);
      this.tagsTask.setOnTaskCompletableListener(new GroupActivity$GroupFragment$17(this, v));
      this.tagsTask.setOnErrorListener(new GroupActivity$GroupFragment$18(this, v));
      this.tagsTask.execute(new Server[]{BaseApplication.getServer()});
   }

   /**
    * Shared by setButton's member branch and any caller that needs to switch the button to "view
    * group".
    */
   final void setViewGroupClickListener(Button actionButton) {
      actionButton.setOnClickListener(new GroupActivity$GroupFragment$13(this));
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The action bar height is resolved only while it is still 0, so a second onCreate on the
      // same instance keeps the earlier value. Example: 56dp at density 3.0 gives 168px.
      this.setHasOptionsMenu(true);
      if(this.getActivity() != null && this.actionBarHeight == 0) {
         TypedValue tv = new TypedValue();
         if(this.getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            this.actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.getResources().getDisplayMetrics());
         }
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The root view is returned even on the failure paths below, so the fragment still has a
      // view while closeFragment pops it.
      this.rootView = inflater.inflate(R.layout.fragment_group, container, false);
      if(this.getArguments() == null) {
         Toast.makeText(BaseApplication.getAppContext(), this.getString(R.string.group_not_found), Toast.LENGTH_SHORT).show();
         this.closeFragment();
         return this.rootView;
      } else {
         // getInt yields 0 when the key is absent, so a missing id ends in the same
         // toast-and-close path as an explicit 0.
         this.groupId = this.getArguments().getInt("groupId");
         if(this.groupId == 0) {
            Toast.makeText(BaseApplication.getAppContext(), this.getString(R.string.group_not_found), Toast.LENGTH_SHORT).show();
            this.closeFragment();
            return this.rootView;
         } else {
            this.backgroundImage = (ImageView)this.rootView.findViewById(R.id.background);
            this.blurredBackground = (ImageView)this.rootView.findViewById(R.id.background_blurred);
            this.progressWrapper = this.rootView.findViewById(R.id.progress_wrapper);
            this.scroller = (CustomScrollView)this.rootView.findViewById(R.id.scroller);
            this.transparentHeader = this.rootView.findViewById(R.id.transparent_header);
            // The banner starts fully opaque and the blurred copy fully transparent.
            this.backgroundImage.setAlpha(1.0F);
            this.blurredBackground.setAlpha(0.0F);
            this.screenHeight = BaseApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;
            if(this.getActivity() instanceof GroupActivity) {
               this.group = ((GroupActivity)this.getActivity()).getGroup();
            }

            return this.rootView;
         }
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      // Fetches when no group is known yet, and otherwise rebinds from the held group on every
      // resume.
      if(this.group == null) {
         this.getGroup();
      } else {
         this.bindGroupDetails(this.rootView);
      }

   }
}
