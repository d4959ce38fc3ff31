/*
 * Holds an XML file both as raw bytes and as a parsed DOM document, loading the bytes from the
 * same three sources as KeytoolFile. After each load it parses them, and parsing also captures the
 * text of the first keytoolFile element into XmlKeytoolFile. The file counts as valid only when
 * bytes are present and parsing succeeded.
 */
package com.renvavia.kpcontroler.configuration.dataparse;

import com.renvavia.kpcontroler.datastore.KpConfigurationDataStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlDtdFile extends AddFileSystem {

	private DocumentBuilderFactory dom_factory = null;
	private DocumentBuilder dom_builder = null;
	private Document xml_document = null;

	private byte[] rawData = null;
	private int rawDataSize = 0;

	/**
	 * Text of the first keytoolFile element from the last successful parse. Every import resets it
	 * to null, so it stays null when parsing fails or the element is absent.
	 */
	public String XmlKeytoolFile = null;

	/**
	 * Turns off external general and parameter entities before the builder is created. If the
	 * factory rejects these features, only a message is printed and the builder is still created.
	 * If builder creation fails, dom_builder stays null.
	 */
	public XmlDtdFile() {
		dom_factory = DocumentBuilderFactory.newInstance();
		try {
			dom_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dom_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			System.out.println("failed to disable external xml entities");
		}
		try {
			dom_builder = dom_factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			System.out.println("failed to load xml document builder");
		}
	}

	@Override
	public boolean isFileValid() {
		if (rawData == null)
			return false;
		if (xml_document == null)
			return false;

		return true;
	}

	@Override
	public void removeFile() {

		rawData = null;
		xml_document = null;
		rawDataSize = 0;
	}

	@Override
	public void importFile(byte[] data, int dataSize) {

		// Both parse results are cleared first, so a failed import cannot leave results from an
		// earlier file.
		XmlKeytoolFile = null;
		xml_document = null;

		if (this.rawData != null) {
			removeFile();
		}

		rawDataSize = dataSize;

		System.out.println("importing raw data: " + dataSize + " bytes");

		rawData = data.clone();
		parseDoc();
	}

	@Override
	public void importFile(File actualFile) {
		FileInputStream fin = null;

		XmlKeytoolFile = null;
		xml_document = null;

		if (this.rawData != null) {
			removeFile();
		}

		System.out.println("opening for reading file: "
				+ actualFile.toString());
		try {
			fin = new FileInputStream(actualFile);
			rawData = new byte[fin.available()];
			rawDataSize = fin.read(rawData);
			fin.close();
			// A parse failure keeps the bytes but leaves xml_document null, so the file is still
			// invalid.
			parseDoc();
			System.out.println("read " + rawDataSize + " bytes from file");
		} catch (FileNotFoundException e1) {
			System.out.println("could not find file!");
			removeFile();
		} catch (IOException e) {
			System.out.println("file io error!");
			removeFile();
		} finally {
			try {
				if (fin != null)
					fin.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void importFile(KpConfigurationDataStore dataStore,
			ZipEntry actualEntry) {
		ZipInputStream zipIns = null;
		int len = 0;
		int tgRead = 0;

		XmlKeytoolFile = null;
		xml_document = null;

		if (this.rawData != null) {
			removeFile();
		}

		rawDataSize = (int) actualEntry.getSize();
		System.out.println("importing zip file: " + actualEntry.getName()
				+ " with: " + rawDataSize + " bytes");

		rawData = new byte[rawDataSize];

		// With no stream for the entry, this returns with an allocated but unread buffer and no
		// document, so isFileValid is false.
		if ((zipIns = dataStore.getZipStream(actualEntry.getName())) == null) {
			return;
		}

		/*
		 * we need to read entire file
		 */
		try {
			while ((len = zipIns.read(rawData, tgRead, rawDataSize - tgRead)) > 0) {
				tgRead += len;
			}

		} catch (IOException e) {
			System.out.println("failed to read IO data");
		}

		System.out.println("we have read ... " + tgRead + " bytes");
		// Unlike KeytoolFile, a short read keeps the partial bytes and only skips parsing, leaving
		// the file invalid.
		if (tgRead == rawDataSize) {
			parseDoc();
		}
	}

	/**
	 * Parses the raw data into an XML document and reads the first
	 * keytoolFile element, if present.
	 */

	private void parseDoc() {
		// Needs non-null rawData and a positive rawDataSize. It parses only the first rawDataSize
		// bytes of the buffer.
		ByteArrayInputStream byteIns = null;

		/* input data check */
		if (rawData == null) {
			System.out.println("Rawdata is NULL");
			return;
		}

		if (rawDataSize <= 0) {
			System.out.println("RawdataSize is <=0");
			return;
		}

		System.out.println("now running DTD mechanism");

		byteIns = new ByteArrayInputStream(rawData, 0, rawDataSize);

		try {
			// On either exception xml_document stays null, because every import cleared it, and
			// the keytoolFile lookup is skipped.
			xml_document = dom_builder.parse(byteIns);
		} catch (SAXException e1) {
			System.out.println("xml parse sax exception");
			return;
		} catch (IOException e) {
			System.out.println("xml parse io problem");
			return;
		}
		/*
		 * We have loaded XML - now we have to locate keytoolFile element - if
		 * present
		 */
		NodeList keytoolNode = xml_document.getDocumentElement()
				.getElementsByTagName("keytoolFile");
		// getElementsByTagName searches all descendants of the root in document order. item(0) is
		// therefore the first keytoolFile anywhere below the root, and later ones are ignored.
		if ((keytoolNode != null) && (keytoolNode.getLength() > 0)) {
			XmlKeytoolFile = keytoolNode.item(0).getTextContent();
			if (keytoolNode.getLength() > 1)
				System.out
						.println("only first keytoolFile entry will be used!");
		}

		System.out.println("xml DTD done!");
	}

	@Override
	public byte[] getFileData() {
		return rawData;
	}

	@Override
	public int getFileSize() {
		return rawDataSize;
	}
}
