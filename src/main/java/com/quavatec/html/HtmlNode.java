package com.quavatec.html;

/**
 * Return type of NodeBase.getHtmlNodeAt, which finds none.
 */
public class HtmlNode {
}
