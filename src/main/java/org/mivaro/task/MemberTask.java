/*
 * Fetches a single member record for an account and maps it to a Person. fetchMember builds the
 * path from the account's location type name, the account id and the member id. It performs the
 * GET and maps the data node of the response. On failure it returns null after recording an IO
 * error, flagging unauthorized, or calling handleForbidden.
 */
package org.mivaro.task;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.mivaro.content.Account;
import org.mivaro.content.Person;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;

public class MemberTask extends CallbackAsyncTask<Void, Void, Person> {

    private long memberId;
    private Account account;

    public MemberTask(Account account, long memberId) {
        this.memberId = memberId;
        this.account = account;
    }

    private Person fetchMember() {
        // For account id 12 and member id 34, the path is /<type name>/12/member/34.
        String uri = "/" + account.getLocationType().getName() + "/" + account.getId() + "/member/" + memberId;

        try {
            String responseBody = BaseApplication.getServer().getWithQueryItems(uri, null, true, null);

            TableContentMapper mapper = new TableContentMapper();
            JsonNode rootNode = mapper.readTree(responseBody);
            JsonNode dataNode = rootNode.path("data");
            // Only the data node is mapped, so fields outside it in the response are ignored.
            return mapper.readValue(dataNode, Person.class);
        } catch (IOException e) {
            setResultAndError(null, e);
        } catch (UnauthorizedException e) {
            unauthorized = true;
        } catch (ForbiddenException e){
            handleForbidden(e);
        }

        return null;
    }

    @Override
    protected Person doInBackground(Void... params) {
        return fetchMember();
    }
}
