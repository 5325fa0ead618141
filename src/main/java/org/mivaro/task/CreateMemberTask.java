/*
 * Registers a new member with a church in the background and reports success as a Boolean. It
 * copies the member's email, password and names plus the secret code into a parameter map and
 * sends it to /church/<church id>/member, expecting 201. It then asks the application to sync
 * members. The result becomes true only after both calls return without throwing.
 */
package org.mivaro.task;

import java.io.IOException;
import java.util.HashMap;

import org.mivaro.content.Church;
import org.mivaro.content.CreateMember;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.http.Server;
import org.mivaro.utils.BaseApplication;

public class CreateMemberTask extends CallbackAsyncTask {

    private Church church;
    private CreateMember member;
    private String secretCode;

    public CreateMemberTask(Church church, CreateMember member, String secretCode) {
        this.church = church;
        this.member = member;
        this.secretCode = secretCode;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return createMember();
    }

    private Boolean createMember() {
        Boolean result = false;
        try {
            // The path is relative, with no API base prefix, and the church id is its only varying
            // part.
            String urlPath = "/church/" + this.church.getId() + "/member";
            Server server = BaseApplication.getServer();

            // Create our params
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("email", member.getEmail());
            params.put("password", member.getPassword());
            params.put("first_name", member.getFirstName());
            params.put("last_name", member.getLastName());
            params.put("secret_code", this.secretCode);

            // 201 is the expected status, and the reply body is not read.
            server.getWithParams(urlPath, params, 201);

            // The sync runs only after the server has accepted the member, so a failed request
            // never triggers it.
            BaseApplication.requestSync("member");

            result = true;
        } catch (IOException e) {
            // Any failure records an error and leaves the result false.
            setResultAndError(null, e);
        } catch (UnauthorizedException e) {
            // An unauthorized reply is recorded as an ordinary error here rather than through the
            // inherited unauthorized flag.
            setResultAndError(null, e);
        } catch (ForbiddenException e) {
            setResultAndError(null, e);
        }
        return result;
    }

}
