/*
 * Chooses which data-binding class to construct for an inflated layout, keyed on the layout
 * resource id and checked against the root view's string tag. A static table turns each of the 31
 * resource ids into a small local constant. getDataBinder switches on that constant and builds the
 * binding only when the tag names the same layout, while InnerLayoutIdLookup runs the reverse way,
 * from tag to resource id. Layouts missing from the table yield null, and collectDependencies
 * names one further mapper from the androidx data-binding library. convertBrIdToString names
 * binding variable ids from a separate six-entry table.
 */
package com.fentafen.athome;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.ActivityCaptureKofaxBinding;
import app.binding.DdoBinding;
import app.binding.OnboardingBinding;
import app.binding.ImagePreviewBinding;
import app.binding.NotificationDetailBindingImpl;
import app.binding.QuickAccessBindingImpl;
import app.binding.CheckListsPodBindingImpl;
import app.binding.CheckListsClosablePodBindingImpl;
import app.binding.TextPodBindingImpl;
import app.binding.ImagePodBindingImpl;
import app.binding.WelcomeBinding;
import app.binding.LendingTreeBinding;
import app.binding.TaxProBinding;
import app.binding.ChatEndedOptionsDialogBinding;
import app.binding.ImportFailureBinding;
import app.binding.RefundCardBinding;
import app.binding.BiometricBinding;
import app.binding.BiometricSuccessBinding;
import app.binding.ActionButtonsBindingImpl;
import app.binding.EfileBindingImpl;
import app.binding.TakeMeThereBindingImpl;
import app.binding.FileAnExtensionBindingImpl;
import app.binding.FragmentHomePageBindingImpl;
import app.binding.FragmentIntermediateScreenBindingImpl;
import app.binding.InterstitialBinding;
import app.binding.FragmentOcrUploadBindingImpl;
import app.binding.FragmentOnboardingNewBindingImpl;
import app.binding.SeparateW2Binding;
import app.binding.OcrInstructionsBinding;
import app.binding.CaptureMenuBinding;
import app.binding.CaptureLandscapeBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout constants run from 1 to 31 without gaps. None is 0, because SparseIntArray.get
   * returns 0 for a missing key and getDataBinder treats 0 as an unknown layout. A new layout
   * needs a fresh constant here, a put in the static block below, a case in getDataBinder, and a
   * tag entry in InnerLayoutIdLookup.
   */
  private static final int LAYOUT_ACTIVITYCAPTUREKOFAX = 1;

  private static final int LAYOUT_ACTIVITYDDOLANDINGPAGE = 2;

  private static final int LAYOUT_ACTIVITYDYNAMICNOTIFICATIONDETALS = 3;

  private static final int LAYOUT_ACTIVITYKOFAXPREVIEW = 4;

  private static final int LAYOUT_ACTIVITYNOTIFICATIONDETAIL = 5;

  private static final int LAYOUT_ACTIVITYQUICKACCESS = 6;

  private static final int LAYOUT_CARDDYNAMICCTA = 7;

  private static final int LAYOUT_CARDDYNAMICLOGOPOD = 8;

  private static final int LAYOUT_CARDDYNAMICPROMOPOD = 9;

  private static final int LAYOUT_CARDDYNAMICSINGLELINE = 10;

  private static final int LAYOUT_CARDGETSTARTED = 11;

  private static final int LAYOUT_CARDLENDINGTREE = 12;

  private static final int LAYOUT_CARDTAXPROINFO = 13;

  private static final int LAYOUT_CHATENDEDOPTIONSDIALOG = 14;

  private static final int LAYOUT_DIALOGIMPORTFAILURE = 15;

  private static final int LAYOUT_EFILEQUICKLOOKLANDINGPAGEITEM = 16;

  private static final int LAYOUT_FRAGMENTBIOMETRIC = 17;

  private static final int LAYOUT_FRAGMENTBIOMETRICSUCCESS = 18;

  private static final int LAYOUT_FRAGMENTDDOREDIRECT = 19;

  private static final int LAYOUT_FRAGMENTEFILEQICKLOOK = 20;

  private static final int LAYOUT_FRAGMENTEFILEQUICKLOOKLANDING = 21;

  private static final int LAYOUT_FRAGMENTFILEANEXTENSION = 22;

  private static final int LAYOUT_FRAGMENTHOMEPAGE = 23;

  private static final int LAYOUT_FRAGMENTINTERMEDIATESCREEN = 24;

  private static final int LAYOUT_FRAGMENTINTERSTITIALPAGE = 25;

  private static final int LAYOUT_FRAGMENTOCRUPLOAD = 26;

  private static final int LAYOUT_FRAGMENTONBOARDINGNEW = 27;

  private static final int LAYOUT_FRAGMENTSEPARATEW2INSTR = 28;

  private static final int LAYOUT_FRAGMENTTAKEAPICINSTRUCTIONS = 29;

  private static final int LAYOUT_KOFAXCONTROLS = 30;

  private static final int LAYOUT_KOFAXCONTROLSLAND = 31;

  /**
   * The initial capacity of 31 equals the number of puts below, so filling it needs no growth. A
   * sparse array suits keys that are large, scattered R.layout ids rather than small indexes.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(31);

  static {
    // Each put pairs a resource id with its local constant. A resource id listed twice keeps only
    // the later constant. A layout left out here makes getDataBinder return null for it even
    // though its case exists in the switch.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.activity_capture_kofax, LAYOUT_ACTIVITYCAPTUREKOFAX);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.activity_ddo_landing_page, LAYOUT_ACTIVITYDDOLANDINGPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.activity_dynamic_notification_detals, LAYOUT_ACTIVITYDYNAMICNOTIFICATIONDETALS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.activity_kofax_preview, LAYOUT_ACTIVITYKOFAXPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.activity_notification_detail, LAYOUT_ACTIVITYNOTIFICATIONDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.activity_quick_access, LAYOUT_ACTIVITYQUICKACCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.card_dynamic_cta, LAYOUT_CARDDYNAMICCTA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.card_dynamic_logo_pod, LAYOUT_CARDDYNAMICLOGOPOD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.card_dynamic_promo_pod, LAYOUT_CARDDYNAMICPROMOPOD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.card_dynamic_single_line, LAYOUT_CARDDYNAMICSINGLELINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.card_getstarted, LAYOUT_CARDGETSTARTED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.card_lending_tree, LAYOUT_CARDLENDINGTREE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.card_tax_pro_info, LAYOUT_CARDTAXPROINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.chat_ended_options_dialog, LAYOUT_CHATENDEDOPTIONSDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.dialog_import_failure, LAYOUT_DIALOGIMPORTFAILURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.efile_quick_look_landing_page_item, LAYOUT_EFILEQUICKLOOKLANDINGPAGEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.fragment_biometric, LAYOUT_FRAGMENTBIOMETRIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.fragment_biometric_success, LAYOUT_FRAGMENTBIOMETRICSUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.fragment_ddo_redirect, LAYOUT_FRAGMENTDDOREDIRECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.fragment_efile_qick_look, LAYOUT_FRAGMENTEFILEQICKLOOK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.fragment_efile_quick_look_landing, LAYOUT_FRAGMENTEFILEQUICKLOOKLANDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.fragment_file_an_extension, LAYOUT_FRAGMENTFILEANEXTENSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.fragment_home_page, LAYOUT_FRAGMENTHOMEPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.fragment_intermediate_screen, LAYOUT_FRAGMENTINTERMEDIATESCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.fragment_interstitial_page, LAYOUT_FRAGMENTINTERSTITIALPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.fragment_ocr_upload, LAYOUT_FRAGMENTOCRUPLOAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.fragment_onboarding_new, LAYOUT_FRAGMENTONBOARDINGNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.fragment_separate_w2_instr, LAYOUT_FRAGMENTSEPARATEW2INSTR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.fragment_take_a_pic_instructions, LAYOUT_FRAGMENTTAKEAPICINSTRUCTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.kofax_controls, LAYOUT_KOFAXCONTROLS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fentafen.AtHome.R.layout.kofax_controls_land, LAYOUT_KOFAXCONTROLSLAND);
  }

  /**
   * Names one further mapper, the base-adapters mapper from the androidx data-binding library, in
   * a new one-element list on each call. This class keeps no reference to the list or the mapper.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Example: layoutId R.layout.card_getstarted maps to local id 11, and the root view's tag must
   * then equal layout/card_getstarted_0 to get a WelcomeBinding. A layoutId missing from the table
   * reads back 0 and returns null without touching the view. A known layout with no tag raises
   * RuntimeException, and a known layout with any other tag raises IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only once the layout is known, so views of layouts outside the table may
      // be untagged without error.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The binding classes chosen here do not follow the layout names. For example,
      // card_dynamic_cta builds CheckListsPodBindingImpl and efile_quick_look_landing_page_item
      // builds RefundCardBinding. This switch alone fixes which class each layout gets.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCAPTUREKOFAX: {
          // equals is called on the expected string, so a null-safe, exact text match is required.
          // A tag that is not a String, or differs only in its suffix, fails and reaches the
          // throw.
          if ("layout/activity_capture_kofax_0".equals(tag)) {
            return new ActivityCaptureKofaxBinding(bindingComponent, view);
          }
          // The message includes the received tag, so a log shows which tag the view actually
          // carried.
          throw new IllegalArgumentException("The tag for activity_capture_kofax is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDDOLANDINGPAGE: {
          if ("layout/activity_ddo_landing_page_0".equals(tag)) {
            return new DdoBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_ddo_landing_page is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDYNAMICNOTIFICATIONDETALS: {
          if ("layout/activity_dynamic_notification_detals_0".equals(tag)) {
            return new OnboardingBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_dynamic_notification_detals is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYKOFAXPREVIEW: {
          if ("layout/activity_kofax_preview_0".equals(tag)) {
            return new ImagePreviewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_kofax_preview is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNOTIFICATIONDETAIL: {
          if ("layout/activity_notification_detail_0".equals(tag)) {
            return new NotificationDetailBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_notification_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYQUICKACCESS: {
          if ("layout/activity_quick_access_0".equals(tag)) {
            return new QuickAccessBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_quick_access is invalid. Received: " + tag);
        }
        // Local ids 7 to 10 are the four card_dynamic layouts, each with its own tag and binding
        // class. Binding a view from one card layout under another card's id throws
        // IllegalArgumentException.
        case  LAYOUT_CARDDYNAMICCTA: {
          if ("layout/card_dynamic_cta_0".equals(tag)) {
            return new CheckListsPodBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for card_dynamic_cta is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDDYNAMICLOGOPOD: {
          if ("layout/card_dynamic_logo_pod_0".equals(tag)) {
            return new CheckListsClosablePodBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for card_dynamic_logo_pod is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDDYNAMICPROMOPOD: {
          if ("layout/card_dynamic_promo_pod_0".equals(tag)) {
            return new TextPodBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for card_dynamic_promo_pod is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDDYNAMICSINGLELINE: {
          if ("layout/card_dynamic_single_line_0".equals(tag)) {
            return new ImagePodBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for card_dynamic_single_line is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDGETSTARTED: {
          if ("layout/card_getstarted_0".equals(tag)) {
            return new WelcomeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for card_getstarted is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDLENDINGTREE: {
          if ("layout/card_lending_tree_0".equals(tag)) {
            return new LendingTreeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for card_lending_tree is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDTAXPROINFO: {
          if ("layout/card_tax_pro_info_0".equals(tag)) {
            return new TaxProBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for card_tax_pro_info is invalid. Received: " + tag);
        }
        // Dialog layouts take the same path as activity and fragment layouts, because only the
        // layout id and the tag decide the result.
        case  LAYOUT_CHATENDEDOPTIONSDIALOG: {
          if ("layout/chat_ended_options_dialog_0".equals(tag)) {
            return new ChatEndedOptionsDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for chat_ended_options_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGIMPORTFAILURE: {
          if ("layout/dialog_import_failure_0".equals(tag)) {
            return new ImportFailureBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_import_failure is invalid. Received: " + tag);
        }
        case  LAYOUT_EFILEQUICKLOOKLANDINGPAGEITEM: {
          if ("layout/efile_quick_look_landing_page_item_0".equals(tag)) {
            return new RefundCardBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for efile_quick_look_landing_page_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBIOMETRIC: {
          if ("layout/fragment_biometric_0".equals(tag)) {
            return new BiometricBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_biometric is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBIOMETRICSUCCESS: {
          if ("layout/fragment_biometric_success_0".equals(tag)) {
            return new BiometricSuccessBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_biometric_success is invalid. Received: " + tag);
        }
        // fragment_ddo_redirect builds ActionButtonsBindingImpl, so renaming either side needs
        // this pairing kept by hand.
        case  LAYOUT_FRAGMENTDDOREDIRECT: {
          if ("layout/fragment_ddo_redirect_0".equals(tag)) {
            return new ActionButtonsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ddo_redirect is invalid. Received: " + tag);
        }
        // fragment_efile_qick_look and fragment_efile_quick_look_landing are separate layouts with
        // separate tags. The first builds EfileBindingImpl and the second TakeMeThereBindingImpl,
        // so swapping the two spellings in any table makes the tag check throw.
        case  LAYOUT_FRAGMENTEFILEQICKLOOK: {
          if ("layout/fragment_efile_qick_look_0".equals(tag)) {
            return new EfileBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_efile_qick_look is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEFILEQUICKLOOKLANDING: {
          if ("layout/fragment_efile_quick_look_landing_0".equals(tag)) {
            return new TakeMeThereBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_efile_quick_look_landing is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFILEANEXTENSION: {
          if ("layout/fragment_file_an_extension_0".equals(tag)) {
            return new FileAnExtensionBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_file_an_extension is invalid. Received: " + tag);
        }
        // The same tag text appears in InnerLayoutIdLookup. getLayoutId on
        // layout/fragment_home_page_0 returns R.layout.fragment_home_page, and that id leads back
        // to this case.
        case  LAYOUT_FRAGMENTHOMEPAGE: {
          if ("layout/fragment_home_page_0".equals(tag)) {
            return new FragmentHomePageBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home_page is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTINTERMEDIATESCREEN: {
          if ("layout/fragment_intermediate_screen_0".equals(tag)) {
            return new FragmentIntermediateScreenBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_intermediate_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTINTERSTITIALPAGE: {
          if ("layout/fragment_interstitial_page_0".equals(tag)) {
            return new InterstitialBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_interstitial_page is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTOCRUPLOAD: {
          if ("layout/fragment_ocr_upload_0".equals(tag)) {
            return new FragmentOcrUploadBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ocr_upload is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTONBOARDINGNEW: {
          if ("layout/fragment_onboarding_new_0".equals(tag)) {
            return new FragmentOnboardingNewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_new is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSEPARATEW2INSTR: {
          if ("layout/fragment_separate_w2_instr_0".equals(tag)) {
            return new SeparateW2Binding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_separate_w2_instr is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTAKEAPICINSTRUCTIONS: {
          if ("layout/fragment_take_a_pic_instructions_0".equals(tag)) {
            return new OcrInstructionsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_take_a_pic_instructions is invalid. Received: " + tag);
        }
        // Local ids 30 and 31 are distinct layouts with distinct tags, building CaptureMenuBinding
        // and CaptureLandscapeBindingImpl respectively. Each layout needs its own entry in every
        // table.
        case  LAYOUT_KOFAXCONTROLS: {
          if ("layout/kofax_controls_0".equals(tag)) {
            return new CaptureMenuBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for kofax_controls is invalid. Received: " + tag);
        }
        case  LAYOUT_KOFAXCONTROLSLAND: {
          if ("layout/kofax_controls_land_0".equals(tag)) {
            return new CaptureLandscapeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for kofax_controls_land is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids absent from INTERNAL_LAYOUT_ID_LOOKUP, because each of the 31
    // local ids has a case that either returns or throws.
    return null;
  }

  /**
   * Multi-root variant. It returns null for a null or empty array before doing any lookup.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. With a known layout and an untagged first view this
      // throws. Otherwise the empty switch leaves every layout id, known or not, returning null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Inverse of the tag checks in getDataBinder: layout/fragment_home_page_0 gives
   * R.layout.fragment_home_page. A null or unrecognised tag returns 0, which stands in for "no
   * layout" because the return type is a primitive int.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // tmpVal stays boxed so that a missing key can be detected first. Unboxing the null from a
    // failed lookup directly would throw NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Looks up the name for a binding variable id. Only 0, 2, 4, 6, 7 and 10 have entries. Any other
   * id, such as 1 or 11, returns null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * As a nested holder, this table is built on the first call to convertBrIdToString, not when
   * DataBinderMapperImpl itself is initialised.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(8);

    static {
      sKeys.put(0, "_all");
      sKeys.put(2, "viewModel");
      sKeys.put(4, "handler");
      sKeys.put(6, "Switch");
      sKeys.put(7, "loading");
      sKeys.put(10, "podContent");
    }
  }

  /**
   * Holder for the tag-to-resource-id table, built on the first call to getLayoutId. It must hold
   * the same 31 tag strings that getDataBinder compares against, or a tag accepted there would map
   * to 0 here.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(31);

    static {
      // Values are R.layout ids. Together with INTERNAL_LAYOUT_ID_LOOKUP this table gives the
      // chain tag, then resource id, then local constant.
      sKeys.put("layout/activity_capture_kofax_0", com.fentafen.AtHome.R.layout.activity_capture_kofax);
      sKeys.put("layout/activity_ddo_landing_page_0", com.fentafen.AtHome.R.layout.activity_ddo_landing_page);
      sKeys.put("layout/activity_dynamic_notification_detals_0", com.fentafen.AtHome.R.layout.activity_dynamic_notification_detals);
      sKeys.put("layout/activity_kofax_preview_0", com.fentafen.AtHome.R.layout.activity_kofax_preview);
      sKeys.put("layout/activity_notification_detail_0", com.fentafen.AtHome.R.layout.activity_notification_detail);
      sKeys.put("layout/activity_quick_access_0", com.fentafen.AtHome.R.layout.activity_quick_access);
      sKeys.put("layout/card_dynamic_cta_0", com.fentafen.AtHome.R.layout.card_dynamic_cta);
      sKeys.put("layout/card_dynamic_logo_pod_0", com.fentafen.AtHome.R.layout.card_dynamic_logo_pod);
      sKeys.put("layout/card_dynamic_promo_pod_0", com.fentafen.AtHome.R.layout.card_dynamic_promo_pod);
      sKeys.put("layout/card_dynamic_single_line_0", com.fentafen.AtHome.R.layout.card_dynamic_single_line);
      sKeys.put("layout/card_getstarted_0", com.fentafen.AtHome.R.layout.card_getstarted);
      sKeys.put("layout/card_lending_tree_0", com.fentafen.AtHome.R.layout.card_lending_tree);
      sKeys.put("layout/card_tax_pro_info_0", com.fentafen.AtHome.R.layout.card_tax_pro_info);
      sKeys.put("layout/chat_ended_options_dialog_0", com.fentafen.AtHome.R.layout.chat_ended_options_dialog);
      sKeys.put("layout/dialog_import_failure_0", com.fentafen.AtHome.R.layout.dialog_import_failure);
      sKeys.put("layout/efile_quick_look_landing_page_item_0", com.fentafen.AtHome.R.layout.efile_quick_look_landing_page_item);
      sKeys.put("layout/fragment_biometric_0", com.fentafen.AtHome.R.layout.fragment_biometric);
      sKeys.put("layout/fragment_biometric_success_0", com.fentafen.AtHome.R.layout.fragment_biometric_success);
      sKeys.put("layout/fragment_ddo_redirect_0", com.fentafen.AtHome.R.layout.fragment_ddo_redirect);
      sKeys.put("layout/fragment_efile_qick_look_0", com.fentafen.AtHome.R.layout.fragment_efile_qick_look);
      sKeys.put("layout/fragment_efile_quick_look_landing_0", com.fentafen.AtHome.R.layout.fragment_efile_quick_look_landing);
      sKeys.put("layout/fragment_file_an_extension_0", com.fentafen.AtHome.R.layout.fragment_file_an_extension);
      sKeys.put("layout/fragment_home_page_0", com.fentafen.AtHome.R.layout.fragment_home_page);
      sKeys.put("layout/fragment_intermediate_screen_0", com.fentafen.AtHome.R.layout.fragment_intermediate_screen);
      sKeys.put("layout/fragment_interstitial_page_0", com.fentafen.AtHome.R.layout.fragment_interstitial_page);
      sKeys.put("layout/fragment_ocr_upload_0", com.fentafen.AtHome.R.layout.fragment_ocr_upload);
      sKeys.put("layout/fragment_onboarding_new_0", com.fentafen.AtHome.R.layout.fragment_onboarding_new);
      sKeys.put("layout/fragment_separate_w2_instr_0", com.fentafen.AtHome.R.layout.fragment_separate_w2_instr);
      sKeys.put("layout/fragment_take_a_pic_instructions_0", com.fentafen.AtHome.R.layout.fragment_take_a_pic_instructions);
      sKeys.put("layout/kofax_controls_0", com.fentafen.AtHome.R.layout.kofax_controls);
      sKeys.put("layout/kofax_controls_land_0", com.fentafen.AtHome.R.layout.kofax_controls_land);
    }
  }
}
