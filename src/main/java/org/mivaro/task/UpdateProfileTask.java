/*
 * Applies a member's profile edit in one background job: tag deletions and additions are sent
 * first, then the profile fields and photo filebin ids, and the member parsed from the response is
 * returned. Tag calls use the application's location path, while the profile path is built from
 * the account passed in. Each tag failure is swallowed so the profile update still runs. A failed
 * profile call sets the unauthorized flag, calls handleForbidden or records the error, and returns
 * null.
 */
package org.mivaro.task;

import java.util.HashMap;
import java.util.List;

import org.mivaro.content.Account;
import org.mivaro.content.Person;
import org.mivaro.content.ShareLocation;
import org.mivaro.content.Tag;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class UpdateProfileTask extends CallbackAsyncTask {

    private final ShareLocation shareLocation;

    Person person;
    String filebinId;
    String secondFilebinId;
    private List<Tag> tagsToAdd;
    private List<Tag> tagsToRemove;
    private List<Tag> extraTagsToAdd;
    private List<Tag> extraTagsToRemove;

    public UpdateProfileTask(Account account, Person person, String filebinId, String secondFilebinId, List<Tag> tagsToAdd,
                             List<Tag> tagsToRemove, List<Tag> extraTagsToAdd, List<Tag> extraTagsToRemove) {
        this.shareLocation = account;
        this.person = person;
        this.filebinId = filebinId;
        this.secondFilebinId = secondFilebinId;
        this.tagsToAdd = tagsToAdd;
        this.tagsToRemove = tagsToRemove;
        this.extraTagsToAdd = extraTagsToAdd;
        this.extraTagsToRemove = extraTagsToRemove;
    }

    /**
     * Each removal list runs before its matching addition list, and both passes finish before the
     * profile request is sent.
     */
    private Person fetchMember() {
        removeTags(tagsToRemove);
        addTags(tagsToAdd);
        removeTags(extraTagsToRemove);
        addTags(extraTagsToAdd);

        Person member = null;
        try {
            // Filebin ids 7 and 9 give key filebin_id[] with value 7&filebin_id[]=9; a single id
            // from either field goes under filebin_id, and with no id the key is left out.
            HashMap<String, String> params = new HashMap<String, String>() {{
                put("first_name", person.getFirstName());
                put("last_name", person.getLastName());
                put("address_1", person.getAddress1());
                put("address_2", person.getAddress2());
                put("city", person.getCity());
                put("state", person.getState());
                put("zip", person.getZip());
                put("country", person.getCountry());
                put("email", person.getEmail());
                put("about_me", person.getAboutMe());
                // with two ids the second one is appended as a repeated array parameter
                if (filebinId != null && secondFilebinId != null) put("filebin_id[]", filebinId+"&filebin_id[]="+secondFilebinId);
                else if (filebinId != null) put("filebin_id", filebinId);
                else if (secondFilebinId != null) put("filebin_id", secondFilebinId);
            }};
            // A location named group with id 5 and person 12 give /group/5/member/12.
            String path = "/" + shareLocation.getLocationType().getName() + "/" + shareLocation.getId() + String.format("/member/%s", person.getId());
            String response = BaseApplication.getServer().getWithParams(path, params, 200);
            // The member cache is dropped only after the request returned without throwing.
            BaseApplication.invalidateCache("member");
            TableContentMapper mapper = new TableContentMapper();
            member = mapper.readValue(mapper.readTree(response).path("data"), Person.class);
        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e) {
            handleForbidden(e);
        } catch (Exception e) {
            setResultAndError(null, e);
        }

        return member;
    }

    /**
     * Posts each tag's name and value to the person's tag path and drops the member cache after
     * each success; an exception on one tag is ignored so the rest are still sent, and a null list
     * does nothing.
     */
    private void addTags(List<Tag> tags){
        if (tags != null)
            for (Tag tag : tags){
                String path = BaseApplication.getLocationPath(false) + String.format("/member/%s/tag", person.getId());
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", tag.getName().toString());
                    map.put("value", tag.getValue());
                    BaseApplication.getServer().getWithParams(path, map, 201);
                    BaseApplication.invalidateCache("member");
                } catch (Exception ignore) {
                }
            }
    }

    /**
     * Deletes only tags that already have an id, addressing each by the tag's own entity id and
     * ignoring exceptions; unlike addTags it leaves the member cache alone.
     */
    private static void removeTags(List<Tag> tags){
        if (tags != null)
            for (Tag tag : tags){
                if (tag.getId() != null) {
                    String path = BaseApplication.getLocationPath(false) + String.format("/member/%s/tag/%s", tag.getEntityId(), tag.getId());
                    try {
                        BaseApplication.getServer().deleteResource(path, 201, null, true);
                    } catch (Exception ignore) {
                    }
                }
            }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchMember();
    }

}
