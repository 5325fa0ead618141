/*
 * Applies a finished member request to the fragment. It clears the running-task marker, hides the
 * progress indicator the request showed and copies the page numbers from the response's meta
 * object. Each entry of the data array becomes a Person appended to the members list that the
 * adapter displays. The adapter is then told to redraw, and loaded is set so that onResume does
 * not fetch again.
 */
package org.mivaro.activity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.mivaro.content.Person;
import org.mivaro.task.CallbackAsyncTask;

class PeopleDirectoryActivity$PeopleSearchFragment$3
    implements CallbackAsyncTask.OnTaskCompleteListener
{

    final PeopleDirectoryActivity$PeopleSearchFragment fragment;
    final boolean showFullProgress;

    @Override
    public final void onTaskComplete(Object result)
    {
        JsonNode response = (JsonNode)result;
        fragment.memberTask = null;
        fragment.showProgress(false, showFullProgress);
        JsonNode meta = response.get("meta");
        // The scroll listener compares these two values to decide whether a further page exists.
        fragment.currentPage = meta.get("current_page").asInt();
        fragment.totalPages = meta.get("total_page_count").asInt();
        // A page-1 load replaces the list and later pages are appended.
        if(fragment.currentPage == 1)
            fragment.members.clear();
        List list = new ArrayList();
        ObjectMapper mapper = new ObjectMapper();
        for(Iterator<JsonNode> iterator = response.path("data").getElements(); iterator.hasNext();)
        {
            JsonNode element = iterator.next();
            // An entry may wrap the person in a church_member object; when it does, the inner
            // object is the one mapped.
            if(element.has("church_member"))
                element = element.get("church_member");
            try
            {
                Person person = mapper.readValue(element, Person.class);
                list.add(person);
                fragment.members.add(person);
            }
            catch(IOException ioexception) { }
        }

        fragment.adapter.notifyDataSetChanged();
        fragment.loaded = true;
    }

    PeopleDirectoryActivity$PeopleSearchFragment$3(PeopleDirectoryActivity$PeopleSearchFragment fragment, boolean showFullProgress)
    {
        this.fragment = fragment;
        this.showFullProgress = showFullProgress;
    }
}
