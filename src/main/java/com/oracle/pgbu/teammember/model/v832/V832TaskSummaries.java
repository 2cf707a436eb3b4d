/*
 * Task summaries loader whose REST handler stores results before handing them on. getInstance
 * returns one lazily created shared instance, and getRestResponseHandler supplies the nested
 * handler. On success that handler parses the response, saves the set through the enclosing
 * instance's store, then notifies the caller's load handler.
 */
package com.oracle.pgbu.teammember.model.v832;

import com.oracle.pgbu.teammember.model.BaseTaskSummaries;
import com.oracle.pgbu.teammember.model.DataLoadHandler;
import com.oracle.pgbu.teammember.model.TaskSummary;
import com.oracle.pgbu.teammember.rest.RestResponse;

import java.util.Set;

import org.json.JSONException;

public class V832TaskSummaries extends BaseTaskSummaries
{
	private static V832TaskSummaries v832TaskSummaries = null;
	
	protected V832TaskSummaries()
	{
	}
	
	public static synchronized V832TaskSummaries getInstance()
	{
		if (v832TaskSummaries == null)
		{
			v832TaskSummaries = new V832TaskSummaries();
		}
		return v832TaskSummaries;
	}
	
	@Override
	protected BaseTaskSummaries.TaskSummaryRetrievalRestResponseHandler getRestResponseHandler(
		DataLoadHandler<Set<TaskSummary>> dataLoadHandler)
	{
		return new V832TaskSummaryRetrievalRestResponseHandler(dataLoadHandler);
	}
	
	protected class V832TaskSummaryRetrievalRestResponseHandler extends TaskSummaryRetrievalRestResponseHandler
	{
		
		public V832TaskSummaryRetrievalRestResponseHandler(DataLoadHandler<Set<TaskSummary>> dataLoadHandler)
		{
			super(dataLoadHandler);
		}
		
		@Override
		protected void onSuccess(RestResponse response)
		{
			try
			{
				Set<TaskSummary> data = processResponse(response);
				// Storing comes before dataLoaded, so the set is saved before the load handler
				// sees it. A JSONException from parsing skips both steps and goes to
				// handleJSONException.
				V832TaskSummaries.this.store(data);
				dataLoadHandler.dataLoaded(data);
			}
			catch (JSONException e)
			{
				handleJSONException(response, e);
			}
		}
	}
}
