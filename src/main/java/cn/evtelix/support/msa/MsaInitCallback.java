package cn.evtelix.support.msa;

/** Result of {@link MsaHandler#init}. */
public interface MsaInitCallback {
    /** The ids are read; msg names them. */
    void success(String msg);

    /** The ids could not be read: code is the MSA SDK's result code or {@link MsaHandler#ERROR_NOT_SUPPORTED}. */
    void error(int code, String msg);
}
