/*
 * Holds a protobuf message with five single string-or-bytes fields (numbers 1 to 5) and one
 * repeated bytes field (number 6), decodes it from a CodedInputStream and encodes it back.
 * Presence of each single field is kept as one bit in bitField0, and the has* methods, writeTo and
 * getSerializedSize all read those bits. A string field stores either a String or a ByteString,
 * and the getters swap the stored form on demand, so a field's Java type can change across calls
 * on one instance. Serialized size and the initialized check are cached in memo fields that start
 * at -1, meaning not yet computed; builders are BannerListener instances.
 */
package com.bratano;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppInfo extends com.google.protobuf.GeneratedMessage implements AppInfoOrBuilder
{
    /**
     * Shared parser returned by getParserForType.
     */
    public static com.google.protobuf.Parser PARSER = new ModelObserver();
    private static final AppInfo DEFAULT_INSTANCE;

    /**
     * Built once at class load with the no-init constructor, then initFields gives it empty
     * strings and an empty entries list; bitField0 stays 0, so every has* method returns false on
     * it.
     */
    static
    {
        DEFAULT_INSTANCE = new AppInfo(true);
        DEFAULT_INSTANCE.initFields();
    }

    /**
     * -1 means not yet checked, 1 means initialized; see isInitialized.
     */
    private byte memoizedIsInitialized;
    /**
     * -1 means not yet computed, otherwise the byte count cached by getSerializedSize.
     */
    private int memoizedSerializedSize;
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    
    /**
     * Presence bits: 1 name, 2 label, 4 summary, 8 url, 16 legacyId. A bit is set when the parser
     * reads that field, even if its value is empty.
     */
    int bitField0;

    /**
     * Each of these five holds either a String or a ByteString; the getters convert between the
     * two and cache the converted form.
     */
    Object name;
    Object label;
    Object summary;
    Object url;
    Object legacyId;

    /**
     * Repeated field 6 as ByteString elements: the shared empty list by default, an unmodifiable
     * list after parsing.
     */
    List entries;

    @Override
	public com.google.protobuf.Message getDefaultInstanceForType() {
        return getDefaultInstanceRef();
    }

    @Override
	public com.google.protobuf.Message.Builder newBuilderForType() {
    	return newBuilderInstance();
    }

	@Override
	protected com.google.protobuf.Message.Builder newBuilderForType(
	        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        return createBuilder(parent);
    }

	/**
	 * Builder path: both memo fields start uncached and the unknown fields come from the builder.
	 */
	private AppInfo(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
        super(builder);
        memoizedIsInitialized = -1;
        memoizedSerializedSize = -1;
        unknownFields = builder.getUnknownFields();
    }

	/**
	 * Private and called only from the static block, so it is used only for the default instance;
	 * the unknown fields start empty.
	 */
	private AppInfo(boolean noInit) {
        memoizedIsInitialized = -1;
        memoizedSerializedSize = -1;
        unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance();
    }

    public static AppInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public AppInfo getDefaultInstanceRef() {
        return DEFAULT_INSTANCE;
    }

    @Override
	public final com.google.protobuf.UnknownFieldSet
    getUnknownFields() {
        return unknownFields;
    }

    private AppInfo(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        memoizedIsInitialized = -1;
        memoizedSerializedSize = -1;
        initFields();
        // Bit 32 records that entries was swapped for a fresh ArrayList during this parse, so the
        // finally block knows to wrap it.
        int mutableBits = 0;
        com.google.protobuf.UnknownFieldSet.Builder unknownFieldsBuilder =
                com.google.protobuf.UnknownFieldSet.newBuilder();
        try {
        boolean done = false;
        // Reads tags until the end of input (tag 0) or until parseUnknownField returns false.
        while (!done) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    done = true;
                    break;
                
                // Each tag is (field number << 3) | 2, the length-delimited wire type: 10 is field
                // 1, 18 field 2, and so on up to 50 for field 6. Values are stored as raw bytes;
                // UTF-8 decoding waits for the getter.
                case 10: {
                    this.bitField0 |= 1;
                    name = input.readBytes();
                    break;
                }
                case 18: {
                    this.bitField0 |= 2;
                    label = input.readBytes();
                    break;
                }
                case 26: {
                    this.bitField0 |= 4;
                    summary = input.readBytes();
                    break;
                }
                case 34: {
                    this.bitField0 |= 8;
                    this.url = input.readBytes();
                    break;
                }
                case 42: {
                    this.bitField0 |= 16;
                    legacyId = input.readBytes();
                    break;
                }
                case 50: {
                    // The first field-6 element replaces the shared empty default with a mutable
                    // ArrayList and later ones append to it, so two tag-50 records yield a
                    // two-element list.
                    if ((mutableBits & 32) != 32) {
                        entries = new ArrayList ();
                        mutableBits |= 32;
                    }
                    entries.add(input.readBytes());
                    break;
                }
                default: {
                    // Unrecognized tags are kept in unknownFieldsBuilder so writeTo can emit them
                    // again; a false return, as for an end-group tag, stops the loop.
                    if (!parseUnknownField(input, unknownFieldsBuilder,
                                                extensionRegistry, tag)) {
                        done = true;
                    }
                    break;
                }
            }
        }
        }
        catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Attaches the partly filled message so callers can see what was read before the
            // error.
            throw e.setUnfinishedMessage(this);
        }
        catch (java.io.IOException e) {
            // Other I/O failures are rewrapped as protobuf errors carrying the same partial
            // message.
            throw new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this);
        }
        finally {
            // Runs on success and on failure, so even the partial message attached to an exception
            // has an unmodifiable entries list and its unknown fields.
            if ((mutableBits & 32) == 32) {
                entries = Collections.unmodifiableList(entries);
            }
            this.unknownFields = unknownFieldsBuilder.build();
            makeExtensionsImmutable();
        }
    }
    @Override
	protected com.google.protobuf.GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        // Reflection accessors come from the shared table, bound to this class and its builder
        // class on first use.
        return DescriptorRegistry.appInfoAccessorTable
            .ensureFieldAccessorsInitialized(AppInfo.class, BannerListener.class);
    }

    @Override
	public com.google.protobuf.Parser getParserForType() {
        return PARSER;
    }

    
    public boolean hasName() {
        return ((this.bitField0 & 1) == 1);
    }
    /**
     * Decodes the ByteString form as UTF-8 but caches the String only when the bytes are valid
     * UTF-8; otherwise the raw bytes are kept for serialization and decoded again on each call.
     * label, summary and url use the same scheme.
     */
    public String getName() {
        Object ref = name;
        if (ref instanceof String) {
            return (String) ref;
        }
        com.google.protobuf.ByteString bs = 
                (com.google.protobuf.ByteString) ref;
            String s2 = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                name = s2;
            }
            return s2;
        
    }
    /**
     * Encodes a String value to UTF-8 once and stores the ByteString in its place, so writeTo and
     * getSerializedSize reuse the bytes.
     */
    public com.google.protobuf.ByteString getNameBytes() {
        Object ref = name;
        if (ref instanceof String) {
            com.google.protobuf.ByteString b = 
                com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            name = b;
            return b;
        } else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    
    public boolean hasLabel() {
        return ((this.bitField0 & 2) == 2);
    }
    public String getLabel() {
        Object ref = label;
        if (ref instanceof String) {
            return (String) ref;
        }
        com.google.protobuf.ByteString bs = 
                (com.google.protobuf.ByteString) ref;
            String s2 = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                label = s2;
            }
            return s2;
        
    }
    public com.google.protobuf.ByteString getLabelBytes() {
        Object ref = label;
        if (ref instanceof String) {
            com.google.protobuf.ByteString b = 
                com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            label = b;
            return b;
        } else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    
    public boolean hasSummary() {
        return ((this.bitField0 & 4) == 4);
    }
    public String getSummary() {
        Object ref = summary;
        if (ref instanceof String) {
            return (String) ref;
        }
        com.google.protobuf.ByteString bs = 
                (com.google.protobuf.ByteString) ref;
            String s2 = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                summary = s2;
            }
            return s2;
        
    }
    public com.google.protobuf.ByteString getSummaryBytes() {
        Object ref = summary;
        if (ref instanceof String) {
            com.google.protobuf.ByteString b = 
                com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            summary = b;
            return b;
        } else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    
    public boolean hasUrl() {
        return ((this.bitField0 & 8) == 8);
    }
    public String getUrl() {
        Object ref = this.url;
        if (ref instanceof String) {
            return (String) ref;
        }
        com.google.protobuf.ByteString bs = 
                (com.google.protobuf.ByteString)ref;
            String s2 = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.url = s2;
            }
            return s2;
        
    }
    public com.google.protobuf.ByteString getUrlBytes() {
        Object ref = this.url;
        if (ref instanceof String) {
            com.google.protobuf.ByteString b = 
                com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            this.url = b;
            return b;
        } else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    
    @Deprecated
    public boolean hasLegacyId() {
        return ((bitField0 & 16) == 16);
    }
    @Deprecated
    public com.google.protobuf.ByteString getLegacyId() {
        Object ref = this.legacyId;
        if (ref instanceof String) {
            com.google.protobuf.ByteString b = 
                com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            this.legacyId = b;
            return b;
        } else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    
    /**
     * Returns the stored list itself: unmodifiable after parsing, the shared empty list when no
     * entry was read.
     */
    public List getEntriesList() {
        return entries;
    }
    
    /**
     * Sets the defaults that the parsing constructor and the default instance start from;
     * bitField0 is left untouched.
     */
    private void initFields() {
        name = "";
        label = "";
        summary = "";
        url = "";
        legacyId = "";
        entries = Collections.emptyList();
    }
    
    @Override
	public final boolean isInitialized() {
        // No field is required, so the check always ends true; the memo field only records that it
        // already ran.
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
	public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws java.io.IOException {
        getSerializedSize();
        // Fields are written in field-number order and only when their presence bit is set, so an
        // empty string that was parsed is written back while a default one is not.
        if (((bitField0 & 1) == 1)) {
            output.writeBytes(1, getNameBytes());
        }
        if (((bitField0 & 2) == 2)) {
            output.writeBytes(2, getLabelBytes());
        }
        if (((bitField0 & 4) == 4)) {
            output.writeBytes(3, getSummaryBytes());
        }
        if (((bitField0 & 8) == 8)) {
            output.writeBytes(4, getUrlBytes());
        }
        if (((bitField0 & 16) == 16)) {
            output.writeBytes(5, getLegacyId());
        }
        // Entries have no presence bit: each element is written with tag 6, and an empty list
        // writes nothing.
        for (int i = 0; i < this.entries.size(); i++) {
            output.writeBytes(6, (com.google.protobuf.ByteString)entries.get(i));
        }
        // Unknown fields kept from parsing follow the known ones.
        getUnknownFields().writeTo(output);
    }

    @Override
	public int getSerializedSize() {
        // Cached after the first call, so later calls return the first result without recounting.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        // Example: a name of "abc" costs 1 tag byte + 1 length byte + 3 data bytes = 5.
        if (((bitField0 & 1) == 1)) {
            size += com.google.protobuf.CodedOutputStream
                .computeBytesSize(1, getNameBytes());
        }
        if (((bitField0 & 2) == 2)) {
            size += com.google.protobuf.CodedOutputStream
                .computeBytesSize(2, getLabelBytes());
        }
        if (((bitField0 & 4) == 4)) {
            size += com.google.protobuf.CodedOutputStream
                .computeBytesSize(3, getSummaryBytes());
        }
        if (((bitField0 & 8) == 8)) {
            size += com.google.protobuf.CodedOutputStream
                .computeBytesSize(4, getUrlBytes());
        }
        if (((bitField0 & 16) == 16)) {
            size += com.google.protobuf.CodedOutputStream
                .computeBytesSize(5, getLegacyId());
        }
        {
            // Length-prefixed sizes of all entries plus one tag byte each, since tag 50 fits in
            // one byte; two 3-byte entries give (1+3)*2 + 2 = 10.
            int dataSize = 0;
            for (int i = 0; i < entries.size(); i++) {
                dataSize += com.google.protobuf.CodedOutputStream
                    .computeBytesSizeNoTag((com.google.protobuf.ByteString)entries.get(i));
            }
            size += dataSize;
            size += 1 * getEntriesList().size();
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        
        return size;
    }

    @Override
	protected Object writeReplace()
            {
        return super.writeReplace();
    }

    
    /**
     * Every builder starts from BannerListener.create(); newBuilderFrom then merges a prototype's
     * values into it, and toBuilder does that with this message.
     */
    public static BannerListener newBuilder() { return BannerListener.create(); }
    public BannerListener newBuilderInstance() { return newBuilder(); }
    public static BannerListener newBuilderFrom(AppInfo prototype) { return newBuilder().mergeFrom(prototype); }

    @Override
	public BannerListener toBuilder() { return newBuilderFrom(this); }

	/**
	 * Builds a builder attached to the given parent, for editing this message inside an enclosing
	 * message's builder.
	 */
	protected BannerListener createBuilder(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) { BannerListener builder = new BannerListener(parent); return builder; }

}
