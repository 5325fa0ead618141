package org.mivaro.activity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.mivaro.content.Person;
import org.mivaro.task.CallbackAsyncTask;

/**
 * Success handler for a member page request.
 */
class PeopleDirectoryActivity$PeopleSearchFragment$3
    implements CallbackAsyncTask.OnTaskCompleteListener
{

    final PeopleDirectoryActivity$PeopleSearchFragment fragment;
    final boolean showFullProgress;

    @Override
    public final void onTaskComplete(Object obj)
    {
        JsonNode jsonnode = (JsonNode)obj;
        // Cleared first so that scrolling can start the next page.
        fragment.memberTask = null;
        fragment.showProgress(false, showFullProgress);
        // A page-1 load replaces the list and later pages are appended.
        if(jsonnode.get("meta").get("current_page").asInt() == 1)
            fragment.members.clear();
        JsonNode jsonnode1 = jsonnode.get("meta");
        // The server's page numbers replace the local ones and bound later scroll loads.
        fragment.currentPage = jsonnode1.get("current_page").asInt();
        fragment.totalPages = jsonnode1.get("total_page_count").asInt();
        List list = new ArrayList();
        ObjectMapper objectmapper = new ObjectMapper();
        for(Iterator<JsonNode> iterator = jsonnode.path("data").getElements(); iterator.hasNext();)
        {
            JsonNode element = iterator.next();
            // Entries may be wrapped in a "church_member" object; both shapes are parsed as
            // Person.
            if(element.has("church_member"))
                element = element.get("church_member");
            try
            {
                Person person = objectmapper.readValue(element, Person.class);
                list.add(person);
                fragment.members.add(person);
            }
            catch(IOException ioexception) { }
        }

        fragment.adapter.notifyDataSetChanged();
        // Set only on success, so onResume does not reload a page that already loaded.
        fragment.loaded = true;
    }

    PeopleDirectoryActivity$PeopleSearchFragment$3(PeopleDirectoryActivity$PeopleSearchFragment peoplesearchfragment, boolean flag)
    {
        fragment = peoplesearchfragment;
        showFullProgress = flag;
    }
}
