/*
 * Call readWebArchive first; only when it returns true is there a main resource for loadToWebView
 * to read. Parsing fills mainResource and the subresources map. The WebViewClient later consults
 * that map for each request the page makes, and onFinished is the subclass hook run when the page
 * ends loading.
 */
package com.eldavik.haveeru;

import android.util.Base64;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the XML web archive that WebView.saveWebArchive wrote before KitKat (an Archive with a
 * mainResource and subresources, each an ArchiveResource of url, mimeType, textEncoding and
 * base64 data) and shows it in a WebView, serving the subresources from the archive.
 */
public abstract class WebArchiveReader {

    private static class Resource {
        String url, mimeType, encoding;
        byte[] data;
    }

    private Resource mainResource;
    /**
     * Keyed by the exact URL string, so a request matches only if its URL is character for
     * character the same. A later subresource with the same URL replaces the earlier one.
     */
    private final Map<String, Resource> subresources = new HashMap<>();

    /**
     * Called once the archive's page has finished loading.
     */
    public abstract void onFinished(WebView webView);

    /**
     * True when the stream held an archive with a main resource.
     */
    public boolean readWebArchive(InputStream is) {
        // Any failure, such as bad base64 or a resource whose parent is not an element, returns
        // false. Resources read before the failure stay in the fields.
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
            NodeList resources = document.getElementsByTagName("ArchiveResource");
            for (int i = 0; i < resources.getLength(); i++) {
                Element element = (Element) resources.item(i);
                Resource resource = new Resource();
                resource.url = childText(element, "url");
                resource.mimeType = childText(element, "mimeType");
                resource.encoding = childText(element, "textEncoding");
                String data = childText(element, "data");
                resource.data = data == null ? new byte[0] : Base64.decode(data, Base64.DEFAULT);
                // Only the first ArchiveResource directly under mainResource becomes the main one.
                // Subresources without a url are dropped, and resources under any other tag are
                // ignored.
                String parent = ((Element) element.getParentNode()).getTagName();
                if (parent.equals("mainResource") && mainResource == null) {
                    mainResource = resource;
                } else if (parent.equals("subresources") && resource.url != null) {
                    subresources.put(resource.url, resource);
                }
            }
        } catch (Exception e) {
            L.m("web archive not read " + e);
            return false;
        }
        return mainResource != null;
    }

    /**
     * Loads the main resource with its URL as base; subresources come from the archive.
     */
    public void loadToWebView(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Resource resource = subresources.get(url);
                if (resource == null) {
                    return super.shouldInterceptRequest(view, url);
                }
                return new WebResourceResponse(resource.mimeType, resource.encoding,
                        new ByteArrayInputStream(resource.data));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onFinished(view);
            }
        });
        // A missing textEncoding falls back to UTF-8. A name the platform does not know falls back
        // to the default charset for decoding, while that name is still passed to
        // loadDataWithBaseURL.
        String encoding = mainResource.encoding == null ? "UTF-8" : mainResource.encoding;
        String html;
        try {
            html = new String(mainResource.data, encoding);
        } catch (java.io.UnsupportedEncodingException e) {
            html = new String(mainResource.data);
        }
        // Using the main resource's URL as base lets relative links in the page resolve to
        // absolute URLs, which can then match subresource keys.
        webView.loadDataWithBaseURL(mainResource.url, html, mainResource.mimeType, encoding, null);
    }

    /**
     * Looks only at direct child elements and returns the first one with the tag, trimmed, or null
     * when there is none.
     */
    private static String childText(Element element, String tag) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element
                    && ((Element) children.item(i)).getTagName().equals(tag)) {
                return children.item(i).getTextContent().trim();
            }
        }
        return null;
    }
}
