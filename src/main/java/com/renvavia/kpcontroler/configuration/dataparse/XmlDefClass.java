package com.renvavia.kpcontroler.configuration.dataparse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Pomocna trieda s metodami pre pracu s XML elementami.
 */

public class XmlDefClass {

        /**
         * Method getChildNamedNode - vyhlada priameho potomka, ktoreho nazov tagu zacina na tn
         * 
         * @param me XML Element
         * @param tn zaciatok nazvu tagu
         * @return Element
         * 
         */
        public static Element getChildNamedNode(Element me, String tn) {
                NodeList mList = null;

                // is setting valid ?
                if (me == null)
                        return null;
                if (tn == null)
                        return null;

                // get child nodes of me
                mList = me.getChildNodes();

                // are there any childern ?
                if (mList.getLength() <= 0)
                        return null;

                // Only direct element children are checked, in document order; the first whose tag
                // starts with tn wins, so tn "reader" also matches <readerName>.
                for (int i = 0; i < mList.getLength(); i++) {
                        if (mList.item(i).getNodeType() == Element.ELEMENT_NODE) {
                                Element tEl = (Element) mList.item(i);
                                if (tEl.getTagName() == null) // should never happen
                                        continue;
                                if (tEl.getTagName().startsWith(tn))
                                        // we have found our setting element
                                        return tEl;
                        }

                }

                // no matching element found
                return null;
        }

        /**
         * Method getFirstXmldocNamedNode
         * 
         * @param doc Document
         * @param eln String
         * @return Element
         * 
         */

        public static Element getFirstXmldocNamedNode(Document doc, String eln) {
                NodeList mList = null;

                mList = doc.getElementsByTagName(eln);

                // is setting valid ?
                if (eln == null)
                        return null;

                // are there any childern ?
                if (mList.getLength() <= 0)
                        return null;

                // Searches the whole document, not just the root's children, and returns the first
                // match in document order.
                return (Element) mList.item(0);
        }

        /**
         * Method getCDATANode
         * 
         * @param ds Element
         * @return Node
         * 
         */

        public static Node getCDATANode(Element ds) {
                // Only the first CDATA child is returned; further CDATA or text children are
                // ignored.
                return getSpecificNode(ds, Node.CDATA_SECTION_NODE);
        }

        /**
         * Method getTextNode
         * 
         * @param me Element
         * @return Node
         * 
         */

        public static Node getTextNode(Element me) {
                // Whitespace between child elements is also a text node, so this can return
                // indentation before the wanted text.
                return getSpecificNode(me, Node.TEXT_NODE);
        }

        /**
         * Method getSpecificNode
         * 
         * @param me Element
         * @param type short
         * @return Node
         * 
         */

        public static Node getSpecificNode(Element me, short type) {
                NodeList mList = null;

                mList = me.getChildNodes();

                // are there any childern ?
                if (mList.getLength() <= 0)
                        return null;

                // Returns the first direct child of the given DOM node type, or null if none has
                // it.
                for (int i = 0; i < mList.getLength(); i++) {
                        Node tmpNode = mList.item(i);
                        if (tmpNode.getNodeType() == type)
                                return tmpNode;
                }

                return null;
        }

        /**
         * Method getNamedAttributeNode
         * 
         * @param op Element
         * @param attr String
         * @return Node
         * 
         */

        public static Node getNamedAttributeNode(Element op, String attr) {
                NamedNodeMap nmm = null;

                nmm = op.getAttributes();

                // parameter check
                if (attr == null)
                        return null;

                // An element without attributes gives null at once; otherwise getNamedItem gives
                // null when the attribute is absent.
                if (nmm.getLength() <= 0)
                        return null;
                else
                        return nmm.getNamedItem(attr);
        }

        /**
         * Method getStrAttributeNode
         * 
         * @param op Element
         * @param attr String
         * @return String
         * 
         */

        public static String getStrAttributeNode(Element op, String attr) {
                Node atr = null;

                atr = getNamedAttributeNode(op, attr);

                // Null means the attribute is missing.
                if (atr != null)
                        return atr.getNodeValue();
                else
                        return null;
        }

        /**
         * Method getSafeStrAttributeNode
         * 
         * @param op Element
         * @param attr String
         * @param defAttr String
         * @return String
         * 
         */

        public static String getSafeStrAttributeNode(Element op, String attr, String defAttr) {
                String retStr = null;

                retStr = getStrAttributeNode(op, attr);

                // The default is used only when the attribute is missing; a present attribute is
                // returned whatever its value.
                if (retStr != null)
                        return retStr;
                else
                        return defAttr;
        }

}
