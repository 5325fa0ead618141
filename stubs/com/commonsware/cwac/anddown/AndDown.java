// Stand-in for CWAC AndDown (com.commonsware.cwac.anddown.AndDown), which no registry here serves.
// markdownToHtml hands on to org.commonmark: the Parser reads the Markdown and the HtmlRenderer
// writes the HTML.
package com.commonsware.cwac.anddown;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class AndDown {
    private final Parser parser = Parser.builder().build();
    private final HtmlRenderer renderer = HtmlRenderer.builder().build();

    /**
     * Uses commonmark here; the real class wraps native hoedown.
     */
    public String markdownToHtml(String markdown) {
        return renderer.render(parser.parse(markdown));
    }
}
