/*
 * Manages timesheet periods for the app. load serves them from the local SQLite store when the DAO
 * reports any rows, and otherwise falls back to retrieve, which sends a GET to the timesheet
 * periods REST endpoint. The retrieval handler parses the JSON array into the shared tsPeriods
 * list. It then replaces the stored periods through store, or deletes them when none come back,
 * and passes the list to the caller's handler. saveTSPeriod sends a PUT carrying only the period
 * id, and a body of "true" makes the save handler mark the period active in both DAOs.
 * Collaborators come from the application factory on each call.
 */
package com.oracle.pgbu.teammember.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.DAOUtil;
import com.oracle.pgbu.teammember.dao.TimesheetDAO;
import com.oracle.pgbu.teammember.dao.TimesheetPeriodDAO;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequestHandler;
import com.oracle.pgbu.teammember.rest.RestRequester;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.RestResponseHandler;
import com.oracle.pgbu.teammember.utils.TimesheetStatusEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseTimesheetPeriodService implements TimesheetPeriodService, RestRequester
{
   /**
    * Created lazily by getInstance and reused for every later call.
    */
   private static BaseTimesheetPeriodService timesheetService;
   private final static String TAG = "TimesheetPeriodService";
   
   /**
    * Written by the retrieval handler: reset to an empty list, then replaced by the parsed periods
    * on each successful response.
    */
   private List<TimesheetPeriod> tsPeriods;
   
   /**
    * The cast is needed because the username and password getters used in requests are only on
    * BaseApplicationSettingService; any other ApplicationSettingService type from the factory
    * throws ClassCastException here.
    */
   private BaseApplicationSettingService getBaseAppStngSvc()
   {
      return (BaseApplicationSettingService) this.getAppStngSvc();
   }
   
   /**
    * synchronized so that concurrent first calls still create a single instance.
    */
   public static synchronized BaseTimesheetPeriodService getInstance()
   {
      if(timesheetService == null)
      {
         timesheetService = new BaseTimesheetPeriodService();
      }
      
      return timesheetService;
   }
   
   @Override
   public void load(DataLoadHandler<List<TimesheetPeriod>> handler)
   {
      // Any stored row means the local copy is used and no network request is made; a count of
      // zero goes straight to retrieve.
      if(this.getTimesheetPeriodDAO().getTSPeriodsCount() > 0)
      {
         SQLiteDatabase db = null;
         List<TimesheetPeriod> results = null;
         
         try
         {
            // open DB
            db = this.getDatabase();
            
            // start transaction
            db.beginTransactionNonExclusive();
            
            // The read runs inside a transaction that the finally block ends and closes.
            results = this.getTimesheetPeriodDAO().read(db);
            
            // only set transaction success if you were able to successfully retrieve items
            if(results != null && !results.isEmpty())
            {
               // A null or empty read ends the transaction without marking it successful, yet
               // dataLoaded below still receives that null or empty result.
               db.setTransactionSuccessful();
            }
         }
         catch(Exception e)
         {
            // TODO: log
            handler.dataLoadFailed(new DataLoadException(R.string.remote_call_fatal_error_unknown_cause, e));
            // Returning here gives the handler a single callback, dataLoadFailed, while the
            // finally block still ends the transaction.
            return;
         }
         finally
         {
            DAOUtil.endTransactionAndClose(db);
         }
         
         // notify requester with retrieved timesheet periods
         handler.dataLoaded(results);
      }
      else
      {
         this.retrieve(handler);
      }
   }
   
   @Override
   public void retrieve(DataLoadHandler<List<TimesheetPeriod>> handler)
   {
      // The "version.info" preferences hold the subordinate-view flags; absent keys default to
      // false and the empty string.
      final SharedPreferences sharedPreferences = TeamMemberApplication.getAppContext().getSharedPreferences(
            "version.info", Context.MODE_PRIVATE);
      
      boolean isSubordinate = sharedPreferences.getBoolean("isSubordinateResource", false);
      boolean isPrimarySubordinate= sharedPreferences.getBoolean("currentUser", false);
      // With no stored id the empty default makes the replace below drop the "currentuser" text,
      // leaving an empty path segment.
      String subordinateResourceId = sharedPreferences.getString("subordinateResourceId", "");
      
      // Credentials come from the settings service, so an uninitialized one sends nothing and
      // reports dataLoadFailed instead.
      if(this.getAppStngSvc().initialized())
      {
         // Only isSubordinateResource true with currentUser false takes the subordinate URL; for
         // example true and true uses the plain URL.
         if(isSubordinate && !isPrimarySubordinate)
         {
            // get relative URL for the subordinate resource's timesheet periods
            String relativeURL =  RestRelativeURL.TIMESHEET_PERIODS.getRelativeURL().replace("currentuser", subordinateResourceId);
            // execute timesheet periods retrieval request
            this.getRestRequestHandler().executeRequest(
                  RestRequest.newInstance(
                        this, this.getTSPeriodRetrievalResponseHandler(handler)
                        , RestRequest.REST_REQUEST_TYPE.GET,
                        relativeURL,
                        this.getBaseAppStngSvc().getUsername(),
                        this.getBaseAppStngSvc().getPassword()
                        )
                  );
         }
         else
         {
            // execute timesheet periods retrieval request
            this.getRestRequestHandler().executeRequest(
                  RestRequest.newInstance(
                        this, this.getTSPeriodRetrievalResponseHandler(handler)
                        , RestRequest.REST_REQUEST_TYPE.GET,
                        RestRelativeURL.TIMESHEET_PERIODS.getRelativeURL(),
                        this.getBaseAppStngSvc().getUsername(),
                        this.getBaseAppStngSvc().getPassword()
                        )
                  );
         }
      }
      else
      {
         handler.dataLoadFailed(
               new UninitializedApplicationSettingsException("Retrieving Timesheet Preiods: Application Settings Not Initialized Error")
               );
      }
   }
   

   @Override
   public void saveTSPeriod(TimesheetPeriod termsService, DataUpdateHandler<TimesheetPeriod> handler)
   {
      // The request body carries only the timesheetPeriodId field; if put throws, the request
      // still goes out with the object as it stands.
      JSONObject jsonData = new JSONObject();
      try
      {
         jsonData.put("timesheetPeriodId", termsService.getTimesheetPeriodID());
      }
      catch (JSONException e)
      {
         String message = new StringBuilder().append("Error while creating JSONRepresentation for Timesheet Period Data")
               .append(termsService.getTimesheetPeriodID())
               .toString();
         // TODO: log error
      }
      
      // Same initialization guard as retrieve, but failure goes to updateFailed.
      if(this.getAppStngSvc().initialized())
      {
         
         final SharedPreferences sharedPreferences = TeamMemberApplication.getAppContext().getSharedPreferences(
               "version.info", Context.MODE_PRIVATE);
         
         boolean isSubordinate = sharedPreferences.getBoolean("isSubordinateResource", false);
         String subordinateResourceId = sharedPreferences.getString("subordinateResourceId", "");
         boolean isPrimarySubordinate= sharedPreferences.getBoolean("currentUser", false);
     
         RestRelativeURL relativeURL =  RestRelativeURL.TIMESHEET_PERIODS;
     
         // Built before the branch, so it is computed even when the plain URL is used.
         String changeredRsrcUrl = relativeURL.getRelativeURL().replace("currentuser", subordinateResourceId);
         if (isSubordinate && !isPrimarySubordinate)
         {
            // execute update request
            this.getRestRequestHandler().executeRequest(
                  RestRequest.newInstance(
                        this, this.getSaveTSPeriodRequestResponseHandler(termsService, handler)
                        , RestRequest.REST_REQUEST_TYPE.PUT,
                        changeredRsrcUrl + "/" + termsService.getTimesheetPeriodID(),
                        jsonData.toString(),
                        this.getBaseAppStngSvc().getUsername(),
                        this.getBaseAppStngSvc().getPassword()
                        )
                  );
         }
         else
         {
            getRestRequestHandler().executeRequest(
                  RestRequest.newInstance(
                        this, this.getSaveTSPeriodRequestResponseHandler(termsService, handler)
                        ,RestRequest.REST_REQUEST_TYPE.PUT,
                        relativeURL.getRelativeURL() + "/" + termsService.getTimesheetPeriodID(),
                        jsonData.toString(),
                        this.getBaseAppStngSvc().getUsername(),
                        this.getBaseAppStngSvc().getPassword()
                        )
                  );
         }
         
      }
      else
      {
         handler.updateFailed(
               new UninitializedApplicationSettingsException("Saving Timesheet: Application Settings Not Initialized Error")
               );
      }
   }
   
   /**
    * Deletion and all inserts share one transaction, so they commit together or not at all. Null
    * or empty input returns false without opening the database, leaving stored rows intact. Null
    * elements are skipped. If every element is null, success stays false and the delete is not
    * committed.
    */
   protected boolean store(List<TimesheetPeriod> tsPeriods)
   {
      boolean success = false;
      
      if (tsPeriods != null && !tsPeriods.isEmpty())
      {
         SQLiteDatabase db = this.getDatabase();
         
         // start transaction
         db.beginTransactionNonExclusive();
         
         try
         {
            // clear old periods, since these come back from the server
            this.deleteTSPeriods(db);
            
            for (TimesheetPeriod tsPeriod : tsPeriods)
            {
               if (tsPeriod != null)
               {
                  success = this.storeTSPeriod(tsPeriod, db);
                  if (!success)
                  {
                     // The first failed insert stops the loop, so the transaction ends unmarked
                     // and neither the delete nor earlier inserts are committed.
                     break;
                  }
               }
            }
            
            // only set transaction to be successful if every item was persisted
            if (success)
            {
               db.setTransactionSuccessful();
            }
         }
         catch (SQLException e)
         {
            // Only SQLException is caught here; other runtime exceptions propagate once the
            // finally block has run.
            success = false;
         }
         finally
         {
            DAOUtil.endTransactionAndClose(db);
         }
      }
      
      return success;
   }
   
   /**
    * Overridable per-item hook returning the DAO's create result, which store uses to decide
    * whether to continue.
    */
   protected boolean storeTSPeriod(TimesheetPeriod tsPeriod, SQLiteDatabase db)
   {
      boolean success = this.getTimesheetPeriodDAO().create(tsPeriod, db);
      
      return success;
   }
   
   /**
    * Takes the caller's database so the delete joins store's transaction.
    */
   protected void deleteTSPeriods(SQLiteDatabase db)
   {
      this.getTimesheetPeriodDAO().delete(db);
   }
   
   @Override
   public void deleteTSPeriods()
   {
      // Runs the delete without a transaction and closes with DAOUtil.close; a SQLException is
      // ignored.
      SQLiteDatabase db = this.getDatabase();
      try
      {
         this.getTimesheetPeriodDAO().delete(db);
      }
      catch (SQLException e)
      {
      }
      finally
      {
         DAOUtil.close(db);
      }
   }
   
   @Override
   public void deleteTS()
   {
      // Clears timesheets through TimesheetDAO, unlike deleteTSPeriods, which clears periods; a
      // SQLException is ignored.
      SQLiteDatabase db = this.getDatabase();
      db.beginTransactionNonExclusive();
      try
      {
         this.getTimesheetDAO().delete(db);
      }
      catch (SQLException e)
      {
      }
      finally
      {
         DAOUtil.endTransactionAndClose(db);
      }
   }
   
   @Override
   public void delete()
   {
   }
   
   protected TimesheetPeriodDAO getTimesheetPeriodDAO()
   {
      return this.getApplicationFactory().getTimesheetPeriodDAO();
   }
   
   protected TimesheetDAO getTimesheetDAO()
   {
      return this.getApplicationFactory().getTimesheetDAO();
   }
   
   protected ApplicationSettingService getAppStngSvc()
   {
      return this.getApplicationFactory().getApplicationSettingsService();
   }
   
   protected SQLiteDatabase getDatabase()
   {
      return this.getApplicationFactory().getDatabaseManager().getDatabase();
   }
   
   protected RestRequestHandler getRestRequestHandler()
   {
      return this.getApplicationFactory().getRestRequestHandler();
   }
   
   /**
    * Handler creation is split into protected factory methods so subclasses can supply their own
    * response handlers.
    */
   protected RestResponseHandler getSaveTSPeriodRequestResponseHandler(TimesheetPeriod tsPeriod, DataUpdateHandler<TimesheetPeriod> handler)
   {
      return new SaveTSPeriodRequestResponseHandler<TimesheetPeriod>(tsPeriod, handler);
   }
   
   protected RestResponseHandler getTSPeriodRetrievalResponseHandler(DataLoadHandler<List<TimesheetPeriod>> handler)
   {
      return new TSPeriodRetrievalRestResponseHandler(handler);
   }
   
   /**
    * Every collaborator getter routes through here, so overriding this one method swaps all of
    * them.
    */
   protected ApplicationFactory getApplicationFactory()
   {
      return TeamMemberApplication.getAppFactory();
   }
   
   // *** Internal Classes ***
   
   protected class SaveTSPeriodRequestResponseHandler<T extends TimesheetPeriod> extends AbstractDataUpdateRestResponseResponseHandler implements
         RestRequester
   {
      /**
       * Kept so onSuccess can update this same period after the server accepts it.
       */
      TimesheetPeriod tsPeriod;
      
      protected SaveTSPeriodRequestResponseHandler(T tsPeriod, DataUpdateHandler handler)
      {
         super(handler,  tsPeriod);
         this.tsPeriod = tsPeriod;
      }
      
      @Override
      protected void onSuccess(RestResponse response)
      {
         // The object passed back to the caller is a fresh period, not the saved one; it only
         // carries the response body as its error message.
         TimesheetPeriod timeSheetPeriod = new TimesheetPeriod();
         
         // Only a body whose text is exactly "true" counts as accepted; "false" or a quoted
         // "\"true\"" skip the status change and DAO updates.
         if(response.getBody().toString().equals("true"))
         {
            tsPeriod.setStatus(TimesheetStatusEnum.ACTIVE);
            
            getTimesheetPeriodDAO().update(tsPeriod);
            // Both the period row and the timesheet rows are updated from the same period, now set
            // to ACTIVE.
            getTimesheetDAO().update(tsPeriod);
            
           
         }
         
         timeSheetPeriod.setErrorMsg(response.getBody().toString());
            
         // updateSucceeded is called for every body, so callers must check the error message to
         // tell acceptance from rejection.
         dataUpdateHandler.updateSucceeded(timeSheetPeriod);
      }
      
   }
   
   protected class TSPeriodRetrievalRestResponseHandler extends AbstractDataRetrievalRestResponseHandler implements RestRequester
   {
      protected TSPeriodRetrievalRestResponseHandler(DataLoadHandler<List<TimesheetPeriod>> handler)
      {
         super(handler);
      }
      
      @Override
      protected void onSuccess(RestResponse response)
      {
         // initialize tsPeriods
         tsPeriods = Collections.emptyList();
         
         if (response.getBody().length() != 0)
         {
            try
            {
               // create tsPeriods JSONArray
               JSONArray tsPeriodDataArray = new JSONArray(response.getBody().toString());
               
               // initialize tsPeriods
               tsPeriods = new ArrayList<TimesheetPeriod>(tsPeriodDataArray.length());
               
               // populate timesheet periods list
               for (int idx = 0; idx < tsPeriodDataArray.length(); idx++)
               {
                  // create JSONObject from tsPeriod JSONArray @ index-idx
                  JSONObject tsPeriodData = tsPeriodDataArray.getJSONObject(idx);
                  
                  // add TS period to tsPeriods List
                  tsPeriods.add(new TimesheetPeriod(tsPeriodData));
               }
            }
            catch (JSONException e)
            {
               // TODO
               handleJSONException(response, e);
               // Returning skips store, delete and dataLoaded; tsPeriods may hold the periods
               // parsed before the failure.
               return;
            }
         }
         
         // If there are new TS periods, store them, replacing the existing ones
         if(tsPeriods!= null && tsPeriods.size()>0)
         {
         
            // The boolean from store is ignored, so the handler receives the list even if
            // persisting failed.
            store(tsPeriods);         
            
         }
         else
         {
            // timesheet periods collection returned is empty.
            // Remove existing TS periods in app.
            deleteTSPeriods();
            // After deletion the stored count is zero, so the next load goes to the network again.
            System.out.println("BaseTimeSheet periods deleted");
            
         }
         
         // notify handler
         dataLoadHandler.dataLoaded(tsPeriods);
      }
   }
}
