package app.account;

/**
 * 账号（用户身份）接口
 * <p>
 * 描述一个用户"账号"的基本信息抽象。
 * </p>
 *
 */
public interface Account {

    /**
     * 获取账号名称
     *
     * @return 昵称或用户名
     */
    String getName();

    /**
     * 获取账号头像 URL
     *
     * @return 头像图片地址
     */
    String getIcon();

    /**
     * 获取账号等级
     *
     * @return 等级值
     */
    int getLevel();
}
