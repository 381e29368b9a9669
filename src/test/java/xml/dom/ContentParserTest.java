package xml.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taldaro.testing.AppTestRunner;

import content.model.ContentItem;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(AppTestRunner.class)
public class ContentParserTest {

    private static ContentItem parse(String xml) {
        return new ContentParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** The lookups the viewer reads a book's content file with. */
    @Test
    public void looksUpChildrenAttributesAndText() {
        ContentItem book = parse("<spindlebook totalPage=\"2\"><bid>1001</bid><pageinfo>"
                + "<page Index=\"1\"><audio Rect=\"1,2,3,4\"/><audio Rect=\"5,6,7,8\"/></page>"
                + "<page Index=\"2\"/></pageinfo></spindlebook>").getChild("spindlebook");
        assertEquals("2", book.getAttribute("totalPage"));
        assertNull(book.getAttribute("width"));
        assertEquals("1001", book.getChild("bid").text);
        ContentItem first = book.getChild("pageinfo").getChildren("page").get(0);
        assertEquals(2, first.getChildren("audio").size());
        assertEquals("5,6,7,8", first.getChildren("audio").get(1).getValue("Rect"));
        assertNull(book.getChild("pageinfo").getChildren("page").get(1).getChildren("audio"));
        assertNull(book.getChild("toc"));
    }

    @Test
    public void brokenXmlGivesNull() {
        assertNull(parse("<spindlebook><page></spindlebook>"));
    }
}
