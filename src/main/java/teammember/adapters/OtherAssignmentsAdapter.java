/*
 * Renders one list row per assignment: the resource label, an icon chosen by resource type, a
 * donut chart of percent complete, start and finish dates chosen by progress, and an offline
 * marker for assignments whose object id is in the pending set passed in. getView drives the other
 * helpers. getResourceIconId and getDateText are static and need no adapter instance.
 */
package teammember.adapters;

import android.content.Context;
import android.content.SharedPreferences;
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

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.BaseOtherAssignments;
import com.oracle.pgbu.teammember.pickers.PiechartView;
import com.oracle.pgbu.teammember.utils.ServerVersionInfo;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.List;

public class OtherAssignmentsAdapter extends ArrayAdapter
{
  /**
   * Static and reassigned by every constructor, so all instances use the inflater from the most
   * recently built adapter.
   */
  private static LayoutInflater inflater;
  /**
   * Percent values are formatted with the system locale, captured once when the class loads.
   */
  private static NumberFormat nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);

  private DateFormat dateFormat = null;
  
  /**
   * Assignment object ids whose rows get the offline indicator; must not be null, because
   * hasOfflineChanges calls isEmpty on it.
   */
  private HashSet<String> hashPendingAssignmnet = null;
  
  
  public OtherAssignmentsAdapter(Context context, List objects, HashSet<String> hashPendingAssignmnet)
  {
    super(context, R.layout.list_item_graphic_left, objects);
    this.dateFormat = getBaseApplicationSettingsService().getDateDisplayFormat();
    inflater = (LayoutInflater)context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    this.hashPendingAssignmnet=hashPendingAssignmnet ;
  }

  /**
   * A primary resource gets the person_pm icon whatever its type; otherwise RT_Equip and RT_Mat
   * have their own icons, and any other type, including null, falls back to the plain person icon.
   */
  public static int getResourceIconId(String resourceType, boolean primaryResource)
  {
    if (primaryResource)
    {
      return R.drawable.person_pm;
    }
    else if ("RT_Equip".equals(resourceType))
    {
      return R.drawable.person_equip;
    }
    else if ("RT_Mat".equals(resourceType))
    {
      return R.drawable.person_mat;
    }
    return R.drawable.person;
  }

  /**
   * Returns null when the chosen date is null. For the start line, a started assignment shows its
   * actual start and an unstarted one its planned start. For the finish line, a completed
   * assignment shows its actual finish and an open one its remaining early finish, falling back to
   * the planned finish under the same label. startDate must not be null, because it is unboxed.
   */
  public static String getDateText(Context ctx, BaseOtherAssignments asgn,Boolean startDate, DateFormat dateFormat)
  {
    String text = null;
    boolean finished = asgn.getCompleted();
    
    if(startDate) {
      boolean started = asgn.getStarted();
      if(started) {
    	  if(asgn.getActualStartDate() != null) {
    		  text = ctx.getText(R.string.aStartDateTitle) + " : " + dateFormat.format(asgn.getActualStartDate());
    	  }
      }
      else {
    	  if(asgn.getStartDate() != null) {
    		  text = ctx.getText(R.string.startDateTitle_Caps) + " : " + dateFormat.format(asgn.getStartDate());
    	  }
      }
      
    }
    else {
      if(finished) {
    	  if(asgn.getActualFinishDate() != null) {
    		  text = ctx.getText(R.string.afdTitle_Caps) + " : " + dateFormat.format(asgn.getActualFinishDate());
    	  }
      }
      else {
    	  if(asgn.getRemainingEarlyFinishDate() != null) {
    		  text = ctx.getText(R.string.refdTitle_Caps) + " : " + dateFormat.format(asgn.getRemainingEarlyFinishDate());
    	  }
    	  else if (asgn.getFinishDate() != null) {
    		  text = ctx.getText(R.string.refdTitle_Caps) + " : " + dateFormat.format(asgn.getFinishDate());
    	  }
      }
    }
    
    return text;
  }

  private BaseApplicationSettingService getBaseApplicationSettingsService() {
      return (BaseApplicationSettingService) TeamMemberApplication.getAppFactory()
              .getApplicationSettingsService();
  }
  
  /**
   * An empty set short-circuits to false, and any exception thrown by the lookup also counts as no
   * offline change.
   */
  private boolean hasOfflineChanges(String objectId)
  {
	  if(hashPendingAssignmnet.isEmpty())
		  return false;
	  try {
			return hashPendingAssignmnet.contains(objectId) ;		 
	  } catch (Exception e) {
		return false;
	  }
  }
  
  
  
  private void setDonutView(LinearLayout layout, TextView percentView, BaseOtherAssignments asgn, Context ctx) {
	    
	  final int units_complete_360 = 360;
      long completedPercentage = 0;
      
        // Clears any chart left over from a recycled row before adding a new one sized to the
        // layout's width.
        if(layout.getChildCount()>0){
            layout.removeAllViews();
        }
 
        /*
          if the task is complete then set the percentage in View to 100%
        */
       if(asgn.getCompleted()){
    	   completedPercentage = 100;
       }else{
    	   // getPercentComplete is a fraction: 0.456 becomes 45.6, which rounds to 46.
    	   completedPercentage = Math.round(asgn.getPercentComplete().doubleValue()* 100);//Rounding percent to nearest whole number.
       } 
        PiechartView piechartView = new PiechartView(ctx, layout.getLayoutParams().width);
        // Converts percent to degrees with long arithmetic: 46% gives 360*46/100 = 16560/100 =
        // 165, truncated from 165.6.
        piechartView.setPercent((units_complete_360*completedPercentage)/100);

        int backgroungColor = Color.parseColor("#A1A1A1");
        
        piechartView.setBackgroundColor(backgroungColor);
        
        int pieColor = Color.parseColor("#80CF00");
        piechartView.setPieColor(pieColor);
        piechartView.setPieWidth(layout.getLayoutParams().width);
        percentView.setTextColor(Color.parseColor("#80CF00"));
        layout.addView(piechartView);
        percentView.setText(nf.format(completedPercentage)+"%");
        
    }

  /**
   * On servers passing either version check the flag comes from the version.info preferences;
   * otherwise it comes from the settings service, where any exception is printed and leaves the
   * flag false. With the flag set, the label reads id, hyphen, name, with no spaces.
   */
  public String getResourceLabel(BaseOtherAssignments otherAssignment) {
	  	Context ctx = TeamMemberApplication.getAppContext();
	  	SharedPreferences ver_info = ctx.getSharedPreferences("version.info", Context.MODE_PRIVATE);
		boolean displayResourceId = false;

	    if (ServerVersionInfo.isServerVersionAbove22And7() || ServerVersionInfo.isServerVersionAbove21And12And20()) {
	        displayResourceId = ver_info.getBoolean("displayResourceId", false);
	    } else {
	        try {
	            displayResourceId = ((BaseApplicationSettingService) TeamMemberApplication.getAppFactory()
	                  .getApplicationSettingsService()).getDisplayResourceId();
	        } catch(Exception ex) {
	            ex.printStackTrace();
	        }
	    }

	  	
	  	String resourceLabelText = otherAssignment.getResourceName();
	  	if (displayResourceId) {
	  	    resourceLabelText = otherAssignment.getResourceId() + "-" + otherAssignment.getResourceName();
	  	}
	  	return resourceLabelText;
  }

  
  
  public BaseOtherAssignments getAssignment(int position)
  {
    return (BaseOtherAssignments)getItem(position);
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder viewHolder;
    BaseOtherAssignments asgn;
    View rowView = convertView;
    asgn = (BaseOtherAssignments) getItem(position);

    if(rowView==null){
      rowView = inflater.inflate(R.layout.list_item_graphic_left, null);
      viewHolder = new ViewHolder();
      rowView.setTag(viewHolder);
      viewHolder.resourceNameText = (TextView)rowView.findViewById(R.id.resource_name);
      viewHolder.donutLayout = (LinearLayout)rowView.findViewById(R.id.donut_outer);
      viewHolder.percentText = (TextView)rowView.findViewById(R.id.projPercent);
      viewHolder.startDateText = (TextView)rowView.findViewById(R.id.startDate);
      viewHolder.finishDateText = (TextView)rowView.findViewById(R.id.finishDate);
      viewHolder.offlineIndicator=(TextView)rowView.findViewById(R.id.offline_indication);
      viewHolder.resourceIcon = (ImageView) rowView.findViewById(R.id.resource_icon);
    }else{
        viewHolder = (ViewHolder) rowView.getTag();
    }

    // set resource name
    viewHolder.resourceNameText.setText(getResourceLabel(asgn));

    // A primary resource overrides the type-based icon, so getPrimaryResource must not return null
    // when it is unboxed here.
    int resourceIconId = getResourceIconId(asgn.getResourceType(), asgn.getPrimaryResource());
    viewHolder.resourceIcon.setImageResource(resourceIconId);
    setDonutView(viewHolder.donutLayout, viewHolder.percentText,asgn,getContext());
    viewHolder.startDateText.setText(getDateText(getContext(), asgn, true, dateFormat));
    viewHolder.finishDateText.setText(getDateText(getContext(), asgn, false, dateFormat));
    
    // Rows with pending changes show the indicator and a bold italic name; other rows hide the
    // indicator and use plain bold, which also resets a recycled row.
    if(hasOfflineChanges(asgn.getAssignmentObjectId()))
    {
    	 viewHolder.offlineIndicator.setVisibility(View.VISIBLE);
    	 viewHolder.resourceNameText.setTypeface(null, Typeface.BOLD_ITALIC);
    }
    else
    {
    	 viewHolder.offlineIndicator.setVisibility(View.GONE);
    	 viewHolder.resourceNameText.setTypeface(null, Typeface.BOLD);
    }
   
    	
    
    return rowView;
	}
  
  static class ViewHolder {
	    TextView resourceNameText;
        LinearLayout donutLayout;
        TextView percentText;
        TextView startDateText;
        TextView finishDateText;
        TextView offlineIndicator;
        ImageView resourceIcon;
   }
}
