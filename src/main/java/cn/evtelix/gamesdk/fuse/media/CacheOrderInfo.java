/*
 * Holds one cached order. The constructor takes the eight stored columns. The polling fields
 * lastQueryTime, queryCount, status and isReported have setters so a poller can update them in
 * place, while orderId, price, cache time and create time are fixed once the object is built.
 * createTime has no getter and is visible only through toString.
 */
package cn.evtelix.gamesdk.fuse.media;

/**
 * 缓存订单信息，对应 order_info 表的一行；商品名和金额只保存在内存中
 */
public class CacheOrderInfo {

    private String orderId;
    private String price;
    private String orderCacheTime;
    /**
     * An int here, while the cache time and create time are strings, matching the integer
     * last_query_time column.
     */
    private int lastQueryTime;
    private int queryCount;
    /**
     * Corresponds to the query_status column, and status 2 is the value that triggers
     * CacheOrderCallback.
     */
    private int status;
    private String createTime;
    /**
     * Stored as the integer order_reported column rather than as a boolean.
     */
    private int isReported;

    /**
     * productName starts null and amount starts 0 and must be set after construction; toString
     * leaves both out.
     */
    private String productName;
    private int amount;

    public CacheOrderInfo(String orderId, String price, String orderCacheTime, int lastQueryTime,
                          int queryCount, int status, String createTime, int isReported) {
        this.orderId = orderId;
        this.price = price;
        this.orderCacheTime = orderCacheTime;
        this.lastQueryTime = lastQueryTime;
        this.queryCount = queryCount;
        this.status = status;
        this.createTime = createTime;
        this.isReported = isReported;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPrice() {
        return price;
    }

    public String getOrderCacheTime() {
        return orderCacheTime;
    }

    public int getLastQueryTime() {
        return lastQueryTime;
    }

    public void setLastQueryTime(int lastQueryTime) {
        this.lastQueryTime = lastQueryTime;
    }

    public int getQueryCount() {
        return queryCount;
    }

    public void setQueryCount(int queryCount) {
        this.queryCount = queryCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsReported() {
        return isReported;
    }

    public void setIsReported(int isReported) {
        this.isReported = isReported;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "CacheOrderInfo{" +
                "orderId='" + orderId + '\'' +
                ", price='" + price + '\'' +
                ", orderCacheTime='" + orderCacheTime + '\'' +
                ", lastQueryTime=" + lastQueryTime +
                ", queryCount=" + queryCount +
                ", status=" + status +
                ", createTime='" + createTime + '\'' +
                ", isReported=" + isReported +
                '}';
    }

    /**
     * 订单轮询到已完成(status 2)时回调
     */
    public interface CacheOrderCallback {
        void onOrderFinish(CacheOrderInfo orderInfo);
    }
}
