/*
 * Holds a tabular result (service name, id, version, column names, total row count, cursor and row
 * data) and converts it to and from a nested map keyed by the string constants. All fields are
 * placed under a single serverInfo entry. toObject and toClassObject build that map, and
 * toRecordSet reads it back into an existing instance, so both sides must use the same key
 * constants.
 */
package com.quanoria.uv.amf;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RecordSet data and its conversion to and from a server info map.
 */
public final class RecordSet implements Serializable {

	/**
	 * <i>Constants</i>
	 */
	public static final String CLASS_NAME = "RecordSet";
	public static final String SERVICE_NAME = "serviceName";
	public static final String ID = "id";
	public static final String VERSION = "version";
	public static final String COLUMN_NAMES = "columnNames";
	public static final String TOTAL_COUNT = "totalCount";
	public static final String CURSOR = "cursor";
	public static final String INITIAL_DATA = "initialData";
	public static final String SERVER_INFO = "serverInfo";
	public static final String ROWS = "rows";

	/**
	 * fetching mode
	 */
	public static final class FetchingMode {

		/**
		 * The private constructor keeps this class a holder of string constants only.
		 */
		private FetchingMode() {

		}

		public static final String ALL = "fetchall";

		public static final String ON_DEMAND = "ondemand";

		public static final String PAGE = "page";

	}

	public static ClassObject toClassObject(final RecordSet remoteObject) {
		ClassObject classObject;

		// Wraps the map under the class name constant; ClassObject copies only the outer map, so
		// the inner serverInfo map is shared.
		classObject = new ClassObject(CLASS_NAME, toObject(remoteObject));

		return classObject;
	}

	public static Map<String, Object> toObject(final RecordSet remoteObject) {
		final Map<String, Object> serverInfo = new HashMap<String, Object>();

		serverInfo.put(SERVICE_NAME, remoteObject.getServiceName());
		serverInfo.put(ID, remoteObject.getId());
		// Primitive getters are boxed into Integer values, which toRecordSet casts back.
		serverInfo.put(VERSION, remoteObject.getVersion());
		serverInfo.put(COLUMN_NAMES, remoteObject.getColumns());
		serverInfo.put(TOTAL_COUNT, remoteObject.getTotalCount());
		serverInfo.put(CURSOR, remoteObject.getCursor());
		serverInfo.put(INITIAL_DATA, remoteObject.getData());

		final Map<String, Object> object = new HashMap<String, Object>();
		// Nesting under SERVER_INFO is the shape toRecordSet expects; it ignores a flat map.
		object.put(SERVER_INFO, serverInfo);

		return object;
	}

	@SuppressWarnings("unchecked")
	public static RecordSet toRecordSet(final RecordSet remoteObject, final Map<String, Object> object) {
		final Object serverInfoS = object.get(SERVER_INFO);
		Map<String, Object> serverInfo;
		// A missing or non-map entry returns the instance unchanged instead of failing.
		if (serverInfoS != null && serverInfoS instanceof Map) {
			serverInfo = (Map<String, Object>) serverInfoS;
		} else {
			return remoteObject;
		}
		remoteObject.setServiceName((String) serverInfo.get(SERVICE_NAME));
		remoteObject.setId(serverInfo.get(ID));
		// These casts rely on the map holding the right types. A wrong type throws
		// ClassCastException, and a missing version, total count or cursor throws
		// NullPointerException when the null Integer is unboxed.
		remoteObject.setVersion((Integer) serverInfo.get(VERSION));
		remoteObject.setColumns((List<String>) serverInfo.get(COLUMN_NAMES));
		remoteObject.setTotalCount((Integer) serverInfo.get(TOTAL_COUNT));
		remoteObject.setCursor((Integer) serverInfo.get(CURSOR));
		remoteObject.setData((List<List<Object>>) serverInfo.get(INITIAL_DATA));
		return remoteObject;
	}

	private String serviceName = null;

	private Object id = null;

	private int version = 0;

	private List<String> columns = null;

	private int totalCount = 0;

	private int cursor = 0;

	private List<List<Object>> data = null;

	/**
	 * Starts with null references and zero counts until setters or toRecordSet fill them.
	 */
	public RecordSet() {
	}

	public final List<String> getColumns() {
		return this.columns;
	}

	public final int getCursor() {
		return this.cursor;
	}

	public final List<List<Object>> getData() {
		return this.data;
	}

	public final Object getId() {
		return this.id;
	}

	public final String getServiceName() {
		return this.serviceName;
	}

	public final int getTotalCount() {
		return this.totalCount;
	}

	public final int getVersion() {
		return this.version;
	}

	public final void setColumns(final List<String> columns) {
		this.columns = columns;
	}

	public final void setCursor(final int cursor) {
		this.cursor = cursor;
	}

	public final void setData(final List<List<Object>> data) {
		this.data = data;
	}

	public final void setId(final Object id) {
		this.id = id;
	}

	public final void setServiceName(final String serviceName) {
		this.serviceName = serviceName;
	}

	public final void setTotalCount(final int totalCount) {
		this.totalCount = totalCount;
	}

	public final void setVersion(final int version) {
		this.version = version;
	}

}
