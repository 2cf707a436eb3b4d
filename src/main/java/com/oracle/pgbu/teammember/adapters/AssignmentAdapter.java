/*
 * Renders each BaseOtherAssignments item as a list row. A row has a resource name, a resource-type
 * icon, a pie chart of percent complete, start and finish text, and a pending marker. getView gets
 * the item for the position, reuses row views through a holder and fills each part through helper
 * methods. The static helpers getRightTextView and getResourceTypeIcon use no adapter state. A set
 * of assignment object ids given at construction decides which rows show the pending sign and a
 * bold-italic name.
 */
package com.oracle.pgbu.teammember.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heapanalytics.android.internal.HeapInternal;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseOtherAssignments;
import com.oracle.pgbu.teammember.pickers.PiechartView;
import com.oracle.pgbu.teammember.utils.CommonUtilities;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;

public class AssignmentAdapter extends ArrayAdapter<BaseOtherAssignments> {

  /**
   * Resource type codes; getResourceTypeIcon compares the type against the same literal strings.
   */
  public static final String Resource_Equip = "RT_Equip";
  public static final String Resource_Material = "RT_Mat";
  public static final String Resource_labor= "RT_Labor";

  /**
   * Static, so each new adapter replaces the inflater shared by all instances.
   */
  private static LayoutInflater inflater = null;
  /**
   * Formats the percentage text. Built once per process from the locale in the system resources'
   * configuration.
   */
  private static NumberFormat nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);
  private DateFormat dateFormat = null;
  /**
   * Object ids of assignments with offline changes. Must not be null, since hasOfflineChanges
   * calls isEmpty on it.
   */
  private HashSet<String> hashPendingAssignmnet                 = null;

  
  public AssignmentAdapter(Context context, List<BaseOtherAssignments> objects, HashSet<String> hashPendingAssignment) {
    super(context, R.layout.assignment_list_row, objects);
    // The date pattern comes from CommonUtilities and is read once, when the adapter is created.
    dateFormat = new SimpleDateFormat(CommonUtilities.getDateFormatString());
    inflater = (LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    hashPendingAssignmnet = hashPendingAssignment;
  }
  
  /**
   * True only when the set is non-empty and contains the id. Any exception from the lookup is
   * swallowed and leaves the result false.
   */
  private boolean hasOfflineChanges(String assignmnetId) {
    boolean isOfflineChangeAvailable = false;
    if (!hashPendingAssignmnet.isEmpty()) {
      try {
        isOfflineChangeAvailable = hashPendingAssignmnet.contains(assignmnetId);
      } catch (Exception e) { ; }
    }
  
    return isOfflineChangeAvailable;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) 
  {
    final BaseOtherAssignments otherAssignment  = getItem(position);
    AssignmentViewHolder            aHolder = null;
    
    // Rows are inflated once and their views stored in a holder on the tag; reused rows take the
    // holder back.
    if (convertView == null) 
    {
      convertView   = inflater.inflate(R.layout.assignment_list_row, null);
      aHolder       = new AssignmentViewHolder();
      convertView.setTag(aHolder);
      aHolder.resourceName   =       (TextView)convertView.findViewById(R.id.resourceName);
      aHolder.donutLayout    =   (LinearLayout)convertView.findViewById(R.id.donutImageLayout);
      aHolder.percentageText =       (TextView)convertView.findViewById(R.id.percentText);
      aHolder.startDate      =       (TextView)convertView.findViewById(R.id.startDate);
      aHolder.finishDate     =       (TextView)convertView.findViewById(R.id.finishDate);
      aHolder.pendingSign    =       (TextView)convertView.findViewById(R.id.pending_sign);
      aHolder.resourceIcon   = (ImageView)convertView.findViewById(R.id.resourceIcon);
    } 
    else
    {
      aHolder       = (AssignmentViewHolder)convertView.getTag();
    }

    HeapInternal.suppress_android_widget_TextView_setText(aHolder.resourceName, displayResourceName(otherAssignment));
    // The primary-resource flag takes priority over the resource type when the icon is chosen.
    int resDrawable = getResourceTypeIcon(otherAssignment.getResourceType(), otherAssignment.getPrimaryResource());
    aHolder.resourceIcon.setImageResource(resDrawable);
    
    setDonutView(aHolder.donutLayout, aHolder.percentageText, otherAssignment, getContext());
    
    HeapInternal.suppress_android_widget_TextView_setText(aHolder.startDate,  getRightTextView(getContext(),otherAssignment,true,dateFormat));
    HeapInternal.suppress_android_widget_TextView_setText(aHolder.finishDate, getRightTextView(getContext(),otherAssignment,false,dateFormat));
 
    // Pending rows show the sign and a bold-italic name. The else branch resets both, which a
    // recycled row needs.
    if (hasOfflineChanges(otherAssignment.getAssignmentObjectId())) {
      aHolder.pendingSign.setVisibility(View.VISIBLE);
      aHolder.resourceName.setTypeface(null, Typeface.BOLD_ITALIC);
    } else {
      aHolder.pendingSign.setVisibility(View.GONE);
      aHolder.resourceName.setTypeface(null, Typeface.BOLD);
    }
    
    return convertView;
  }
  
  /**
   * Prefixes the resource id when the setting asks for it, so id R42 and name Crane give
   * "R42-Crane". If the settings service cannot be read, the stack trace is printed and only the
   * name is returned.
   */
  public String displayResourceName(BaseOtherAssignments otherAssignments) {
    boolean  displayResourceId = false;
    try {
      BaseApplicationSettingService applicationSettingSvc=(BaseApplicationSettingService)TeamMemberApplication.getApplicationFactory().getApplicationSettingsService(); 
      displayResourceId = applicationSettingSvc.getDisplayResourceId();
    } catch (Exception exc) { exc.printStackTrace(); }
    String resourceName = otherAssignments.getResourceName();
    if (displayResourceId) 
    {
      resourceName = otherAssignments.getResourceId() + "-" + otherAssignments.getResourceName();
    }
    return resourceName;
  }
  
  private void setDonutView(LinearLayout imageLayout, TextView percentageText, BaseOtherAssignments oAssignment, Context ctx) {
    // Clears the pie left over from this view's previous row before a new one is added.
    if (imageLayout.getChildCount() > 0)
      imageLayout.removeAllViews();
    long percentComplete  = 0;
    
    // Completed assignments show 100 whatever value is stored. Otherwise the fraction is scaled
    // and rounded to a whole percent, so 0.456 gives 46.
    if(oAssignment.getCompleted())
      percentComplete = 100;
     else
       percentComplete = Math.round(oAssignment.getPercentComplete().doubleValue()*100);
    
    PiechartView pie = new PiechartView(ctx, imageLayout.getLayoutParams().width);   //Width and height is same
    // Turns the percent into degrees with integer math: 46 percent gives 360*46/100 = 165 degrees,
    // the fraction dropped.
    pie.setPercent(360*percentComplete/100);
    pie.setBackgroundColor(Color.parseColor("#A1A1A1"));
    pie.setPieColor(Color.parseColor("#80CF00"));
    pie.setPieWidth(imageLayout.getLayoutParams().width); //Width of the pie piece
    percentageText.setTextColor(Color.parseColor("#80CF00"));
    imageLayout.addView(pie);       
    // Uses the locale number format, so 46 shows as "46%".
    HeapInternal.suppress_android_widget_TextView_setText(percentageText,nf.format(percentComplete)+"%");
  }
  
  /**
   * Builds the start text when isStart is true, otherwise the finish text. Once started, the
   * actual start date is shown with the started label; before that, the planned start with start
   * by. Once complete, the actual finish is shown with finished. Before that it uses the remaining
   * early finish, falling back to the planned finish, with finish by. Returns null when the chosen
   * date is null.
   */
  public static String getRightTextView(Context ctx, BaseOtherAssignments oAssignment ,Boolean isStart,DateFormat newDateFormat) 
  {
    boolean isComplete = oAssignment.getCompleted();
    String rightText   = null;
     if(isStart) 
     {
       if(oAssignment.getStarted()) 
       {
         if(oAssignment.getActualStartDate()!=null)
           rightText=ctx.getText(R.string.started)+" : "+ newDateFormat.format(oAssignment.getActualStartDate());
       } 
       else 
       {
         if(oAssignment.getStartDate()!=null)
           rightText=ctx.getText(R.string.start_by)+" : "+ newDateFormat.format(oAssignment.getStartDate());
       }
     } 
     else 
     {
       if(isComplete) 
       {
         if(oAssignment.getActualFinishDate()!=null)
           rightText=ctx.getText(R.string.finished)+" : "+ newDateFormat.format(oAssignment.getActualFinishDate());
       } 
       else 
       {
         if(oAssignment.getRemainingEarlyFinishDate()!=null)
           rightText=ctx.getText(R.string.finish_by)+" : "+ newDateFormat.format(oAssignment.getRemainingEarlyFinishDate());
         else if(oAssignment.getFinishDate()!=null)
           rightText=ctx.getText(R.string.finish_by)+" : "+ newDateFormat.format(oAssignment.getFinishDate());
       }
     }
     return rightText;
  }
  
  /**
   * With the primary flag set, returns the primary labor icon without looking at the type.
   * Otherwise RT_Equip maps to nonlabor, RT_Mat to materials, and any other type, null included,
   * to labor.
   */
  public static int getResourceTypeIcon(String resourceType, boolean ownerResourceFlag) {
    if(ownerResourceFlag) {
      return R.drawable.labor_primary;
    } else {
      if("RT_Equip".equals(resourceType)) 
      {
        return R.drawable.nonlabor;
      } 
      else if("RT_Mat".equals(resourceType)) 
      {
        return R.drawable.materials;
      } 
      else 
      {
        return R.drawable.labor;
      }
    }
  }

  /**
   * Same item as getItem, returned as BaseOtherAssignments.
   */
  public BaseOtherAssignments getItemData(int position)
  {
    return getItem(position);
  }


  /**
   * Views of one row, cached in the row's tag by getView.
   */
  static class AssignmentViewHolder 
  {
    TextView resourceName;
    LinearLayout donutLayout;
    TextView percentageText;
    TextView startDate;
    TextView finishDate;
    TextView pendingSign;
    ImageView resourceIcon;
  }
  
  
} /* eof */
