/*
 * Checks two layers under Robolectric: that TableContentMapper turns API JSON into model objects,
 * and that a Church survives a round trip through the DAO made by DAOFactory. The first test
 * parses a paged stream and checks that items of two content types are both read. The second
 * parses a church with its member and reads it back from storage.
 */
package org.mivaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivaro.content.Church;
import org.mivaro.content.ContentType;
import org.mivaro.content.StreamCollection;
import org.mivaro.content.deserialization.TableContentMapper;
import org.mivaro.persistence.ChurchDAO;
import org.mivaro.persistence.DAOFactory;
import org.robolectric.RobolectricTestRunner;

/** The model and storage layers: JSON as the API sends it, and a church kept in the local database. */
@RunWith(RobolectricTestRunner.class)
public class LayersTest {
    /**
     * One church inside a data envelope; the second test binds only the inner object. The member's
     * active is sent as 1 and must come out as isActive() true.
     */
    static final String CHURCH = "{\"data\":{\"id\":7,\"name\":\"Hill Church\",\"city\":\"Springfield\",\"distance\":\"2.5\","
            + "\"hex_colors\":{\"main\":\"2a6db0\"},\"mobile_navigation\":{\"Website\":\"http://127.0.0.1/w\"},"
            + "\"member\":{\"id\":3,\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"level\":\"member\",\"active\":1,\"frozen\":0}}}";

    @Test
    public void aStreamPageReadsEachKind() throws Exception {
        // Fields both content objects share; format fills in the content id and title, for example
        // 21 and Picnic for the topic.
        String content = "\"id\":%d,\"title\":\"%s\",\"author\":{\"id\":3,\"name\":\"Ann Lee\"}";
        // One page of two items, a topic and a prayer, each with its assignment and nested
        // content; meta gives total_count 2 and total_page_count 1.
        String page = "{\"meta\":{\"current_page\":1,\"items_per_page\":25,\"total_count\":2,\"total_page_count\":1},\"data\":["
                + "{\"id\":1,\"rank\":5,\"content_type\":\"topic\",\"expiration_date\":0,\"assignment\":{\"id\":11,\"created_date\":1,\"modified_date\":1,"
                + "\"comment_count\":0,\"model\":\"church\",\"model_id\":7,\"topic_id\":21,\"content\":{" + String.format(content, 21, "Picnic")
                + ",\"subject\":\"Picnic\",\"post_text\":\"Bring food\"}}},"
                + "{\"id\":2,\"rank\":9,\"content_type\":\"prayer\",\"expiration_date\":0,\"assignment\":{\"id\":12,\"created_date\":1,\"modified_date\":1,"
                + "\"comment_count\":2,\"prayer_count\":4,\"model\":\"church\",\"model_id\":7,\"prayer_id\":22,\"content\":{" + String.format(content, 22, "Healing")
                + ",\"prayer\":\"Healing\",\"praise\":0,\"urgent\":1,\"anonymous\":0,\"expiration_date\":0}}}]}";
        StreamCollection stream = new TableContentMapper().readValue(page, StreamCollection.class);
        assertEquals(2, stream.getItems().size());
        assertEquals(1, stream.getTotalPageCount());
        // getItem() yields the assignment, so the id compared is the assignment's (12), not the
        // stream item's (2) or the prayer's (22).
        assertTrue(stream.getItems().stream().anyMatch(i -> i.getContentType() == ContentType.PRAYER && i.getItem().getId() == 12));
        assertTrue(stream.getItems().stream().anyMatch(i -> i.getContentType() == ContentType.TOPIC && i.getItem().getId() == 11));
    }

    @Test
    public void aChurchWithItsMemberIsReadAndKeptInTheDatabase() throws Exception {
        TableContentMapper mapper = new TableContentMapper();
        // readTree then path("data") strips the envelope so the Church binds to the inner object.
        Church church = mapper.readValue(mapper.readTree(CHURCH).path("data"), Church.class);
        assertEquals("Hill Church", church.getName());
        assertTrue(church.getMember().isActive());

        ChurchDAO dao = DAOFactory.createChurchDAO();
        dao.saveChurch(church);
        // getChurch takes no id, so it returns the stored church without naming one; id, name and
        // the member's first name must all come back.
        Church kept = dao.getChurch();
        assertEquals(7, kept.getId());
        assertEquals("Hill Church", kept.getName());
        assertEquals("Ann", kept.getMember().getFirstName());
    }
}
