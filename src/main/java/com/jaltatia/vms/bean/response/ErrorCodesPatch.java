/*
 * Maps negative platform error codes, written as strings such as "-203016", to Chinese user-facing
 * messages. A single static map is filled once by the static initializer when the class is first
 * initialized, so any read of the field sees the full table. Callers look a code up with get and
 * receive its message, or null when the code has no entry. Codes are grouped by their leading
 * digits, and each block of puts covers one area, such as login, projects and devices, portal
 * pages or configuration applied on a device.
 */
package com.jaltatia.vms.bean.response;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance state; everything lives in the static table.
 */
public class ErrorCodesPatch {

    /**
     * Public and mutable: the final modifier fixes only the reference, so put or remove calls from
     * other code change the table for every reader. Keys are the exact string form including the
     * minus sign, so "-201001" matches while "201001" or the Integer -201001 does not. Because
     * this is a HashMap, iteration order does not follow the order of the puts below.
     */
    public static final Map<String, String> errorCodePatchHashMap = new HashMap<>();

    static {



        // The -2010xx block covers general request handling: internal error, missing or undefined
        // method, timeout and busy server.
        errorCodePatchHashMap.put("-201001", "服务器内部错误");
        errorCodePatchHashMap.put("-201002", "请求指令未带方法或者方法未定义");
        errorCodePatchHashMap.put("-201003", "请求超时");
        errorCodePatchHashMap.put("-201004", "服务器繁忙，请稍后重试");


        // The -2011xx block reports malformed input: type mismatch, out-of-range value, bad IP or
        // MAC address, and bad file format or size.
        errorCodePatchHashMap.put("-201101", "参数类型与值不符");
        errorCodePatchHashMap.put("-201102", "参数值超出范围");
        errorCodePatchHashMap.put("-201103", "非法参数");
        errorCodePatchHashMap.put("-201104", "IP地址格式错误");
        errorCodePatchHashMap.put("-201105", "MAC地址格式错误");
        errorCodePatchHashMap.put("-201106", "文件格式错误");
        errorCodePatchHashMap.put("-201107", "文件大小超出范围");

        // The -2012xx block covers session state: not logged in, no permission, and login expired.
        errorCodePatchHashMap.put("-201201", "未登录，请先登录");
        errorCodePatchHashMap.put("-201202", "账号没有权限");
        errorCodePatchHashMap.put("-201203", "登录超时，请重新登录");


        // The -202xxx block covers accounts and sign-in, including verification codes and lockout;
        // -202009 tells the user to wait two hours after too many wrong passwords.
        errorCodePatchHashMap.put("-202001", "账户不存在");
        errorCodePatchHashMap.put("-202002", "账号不存在或密码错误");
        errorCodePatchHashMap.put("-202003", "账号格式错误");
        errorCodePatchHashMap.put("-202004", "密码格式错误");
        errorCodePatchHashMap.put("-202005", "账户已存在");
        errorCodePatchHashMap.put("-202006", "验证码错误");
        errorCodePatchHashMap.put("-202007", "验证码失效");
        errorCodePatchHashMap.put("-202008", "账号被锁定");
        errorCodePatchHashMap.put("-202009", "密码输错次数过多，请2小时之后再登录");


        // The -203xxx block covers projects, device groups and device binding, and runs without
        // gaps from -203001 to -203035.
        errorCodePatchHashMap.put("-203001", "项目不存在");
        errorCodePatchHashMap.put("-203002", "账号没有项目权限");
        errorCodePatchHashMap.put("-203003", "设备不存在");
        errorCodePatchHashMap.put("-203004", "设备组不存在");
        errorCodePatchHashMap.put("-203005", "设备组和项目不匹配");
        errorCodePatchHashMap.put("-203006", "项目内存在设备，无法删除");
        errorCodePatchHashMap.put("-203007", "设备组已存在");
        errorCodePatchHashMap.put("-203008", "项目至少需要一个管理员，无法退出此项目");
        errorCodePatchHashMap.put("-203009", "设备和项目不匹配");
        errorCodePatchHashMap.put("-203010", "设备和设备组不匹配");
        errorCodePatchHashMap.put("-203011", "项目默认设备分组不能编辑");
        errorCodePatchHashMap.put("-203012", "项目默认设备分组不能删除");
        errorCodePatchHashMap.put("-203013", "项目名称非法");
        errorCodePatchHashMap.put("-203014", "项目和账户不匹配");
        errorCodePatchHashMap.put("-203015", "设备已经绑定到项目");
        errorCodePatchHashMap.put("-203016", "设备离线");
        errorCodePatchHashMap.put("-203017", "绑定成功返回设备参数不全");
        errorCodePatchHashMap.put("-203018", "批量绑定文件非法");
        errorCodePatchHashMap.put("-203019", "设备离线或者正在重启中");
        errorCodePatchHashMap.put("-203020", "部分设备重启失败");
        errorCodePatchHashMap.put("-203021", "重启失败");
        errorCodePatchHashMap.put("-203022", "设备已存在");
        errorCodePatchHashMap.put("-203023", "设备DSN码非法");
        errorCodePatchHashMap.put("-203024", "账号无权限");
        errorCodePatchHashMap.put("-203025", "批量绑定文件为空");
        errorCodePatchHashMap.put("-203026", "批量绑定文件内容格式错误");
        errorCodePatchHashMap.put("-203027", "设备绑定用户名不存在");
        errorCodePatchHashMap.put("-203028", "设备绑定用户名和密码不匹配");
        errorCodePatchHashMap.put("-203029", "设备绑定失败");
        errorCodePatchHashMap.put("-203030", "设备绑定参数错误");
        errorCodePatchHashMap.put("-203031", "设备分组级别错误");
        errorCodePatchHashMap.put("-203032", "设备云管理开关未开启");
        errorCodePatchHashMap.put("-203033", "该成员已存在");
        errorCodePatchHashMap.put("-203034", "设备操作过于频繁，请稍后再试");
        errorCodePatchHashMap.put("-203035", "设备未接入互联网，建议检查AC/AP设备是否配置正确的IP、网关和DNS，路由器WAN口是否可以正常上网");


        // These puts run in descending order; since every key in the table is distinct, the order
        // has no effect on lookups. A repeated key would keep only the message from its last put.
        errorCodePatchHashMap.put("-204006", "客户端没有找到");
        errorCodePatchHashMap.put("-204005", "客户端信号错误");
        errorCodePatchHashMap.put("-204004", "户端射频错误");
        errorCodePatchHashMap.put("-204003", "客户端频段错误");
        errorCodePatchHashMap.put("-204002", "客户端流量错误");
        errorCodePatchHashMap.put("-204001", "客户端类型错误");


        // The -205xxx block reports data-query problems: bad time-period type, bad count range,
        // and fetch failure.
        errorCodePatchHashMap.put("-205003", "数据获取失败");
        errorCodePatchHashMap.put("-205002", "数量范围错误");
        errorCodePatchHashMap.put("-205001", "时间段类型错误");


        // The -207xxx range covers configuration entries; -2070xx is portal pages, plus the
        // device-limit code -207000.
        errorCodePatchHashMap.put("-207000", "超出设备规格数");
        errorCodePatchHashMap.put("-207004", "Portal页面图片不存在");
        errorCodePatchHashMap.put("-207003", "Portal页面图片存储失败");
        errorCodePatchHashMap.put("-207002", "Portal页面冲突");
        errorCodePatchHashMap.put("-207001", "Portal页面不存在");
        errorCodePatchHashMap.put("-207005", "Portal页面图片大小超过限制");
        errorCodePatchHashMap.put("-207006", "Portal页面被使用");
        errorCodePatchHashMap.put("-207007", "Portal页面数量超出规格数");


        // -2071xx covers wireless entries, -2072xx authentication entries, -2073xx auth-free
        // policies, -2074xx radio entries and -2075xx authenticated users, each with not-found,
        // conflict or limit codes.
        errorCodePatchHashMap.put("-207102", "无线条目名称冲突");
        errorCodePatchHashMap.put("-207101", "无线条目不存在");
        errorCodePatchHashMap.put("-207103", "无线条目数量超过限制");


        errorCodePatchHashMap.put("-207201", "认证l条目不存在");
        errorCodePatchHashMap.put("-207202", "认证条目名称冲突");
        errorCodePatchHashMap.put("-207203", "认证条目被绑定，不可删除");


        errorCodePatchHashMap.put("-207301", "免认证策略条目不存在");
        errorCodePatchHashMap.put("-207302", "免认证策略条目已存在");
        errorCodePatchHashMap.put("-207303", "免认证策略条目超过限制");


        errorCodePatchHashMap.put("-207403", "关联射频条目不存在");
        errorCodePatchHashMap.put("-207402", "射频条目已存在");
        errorCodePatchHashMap.put("-207401", "射频条目不存在");


        errorCodePatchHashMap.put("-207501", "认证用户条目不存在");
        errorCodePatchHashMap.put("-207502", "认证用户条目已存在");
        errorCodePatchHashMap.put("-207503", "认证用户条目超过限制");
        errorCodePatchHashMap.put("-207504", "批量添加认证用户文件无效");


        // The remaining -207xxx codes each stand alone: global auth parameters, client limit,
        // device type, and binding.
        errorCodePatchHashMap.put("-207601", "认证全局参数不存在");
        errorCodePatchHashMap.put("-207701", "达到最大客户端数量");
        errorCodePatchHashMap.put("-207702", "设备类型不存在");
        errorCodePatchHashMap.put("-207801", "绑定失败");
        errorCodePatchHashMap.put("-207802", "绑定关系不存在");

        // -504004 carries the same "project does not exist" text as -203001, so a message alone
        // does not identify a single code.
        errorCodePatchHashMap.put("-504004", "项目不存在");
        errorCodePatchHashMap.put("-504001", "设备云平台集中配置功能已关闭");


        // The -30xxxx blocks report failures in configuration applied on a device; -301xxx covers
        // SSID and wireless entries, with -301999 lying outside the sequential run.
        errorCodePatchHashMap.put("-301001", "条目操作失败");
        errorCodePatchHashMap.put("-301002", "存在条目配置失败");
        errorCodePatchHashMap.put("-301003", "参数非法");
        errorCodePatchHashMap.put("-301004", "条目未找到");
        errorCodePatchHashMap.put("-301005", "条目超过规格");
        errorCodePatchHashMap.put("-301006", "频段不支持");
        errorCodePatchHashMap.put("-301007", "SSID冲突");
        errorCodePatchHashMap.put("-301008", "不支持带Portal的SSID");
        errorCodePatchHashMap.put("-301009", "TKIP加密方式和11N模式冲突");
        errorCodePatchHashMap.put("-301010", "11N模式和TKIP加密方式冲突");
        errorCodePatchHashMap.put("-301999", "SSID绑定AP失败");

        // -302xxx covers global authentication settings, portal entries, redirect pages, auth
        // server groups and RADIUS servers.
        errorCodePatchHashMap.put("-302001", "未知的错误");
        errorCodePatchHashMap.put("-302002", "设置全局认证参数失败");
        errorCodePatchHashMap.put("-302003", "参数不合法");
        errorCodePatchHashMap.put("-302004", "端口号不在合法范围内");
        errorCodePatchHashMap.put("-302005", "端口号被占用");
        errorCodePatchHashMap.put("-302006", "老化时间不在合法范围内");
        // Same text as -302001; -302003 and -302013 likewise share a message, so several codes can
        // map to one string.
        errorCodePatchHashMap.put("-302007", "未知的错误");
        errorCodePatchHashMap.put("-302008", "添加portal条目失败");
        errorCodePatchHashMap.put("-302009", "设置portal条目失败");
        errorCodePatchHashMap.put("-302010", "删除portal条目失败");
        errorCodePatchHashMap.put("-302011", "portal id 对应的条目已经存在");
        errorCodePatchHashMap.put("-302012", "portal id 对应的条目不存在");
        errorCodePatchHashMap.put("-302013", "参数不合法");
        errorCodePatchHashMap.put("-302014", "条目数量达到上限");
        errorCodePatchHashMap.put("-302015", "添加跳转页面失败");
        errorCodePatchHashMap.put("-302016", "设置跳转页面失败");
        errorCodePatchHashMap.put("-302017", "删除跳转页面失败");
        errorCodePatchHashMap.put("-302018", "添加认证服务器组失败");
        errorCodePatchHashMap.put("-302019", "设置认证服务器组失败");
        errorCodePatchHashMap.put("-302020", "删除认证服务器组失败");
        errorCodePatchHashMap.put("-302021", "添加radius服务器失败");
        errorCodePatchHashMap.put("-302022", "设置radius服务器失败");
        errorCodePatchHashMap.put("-302023", "删除radius服务器失败");

        // -303xxx covers auth-free policy operations on the device, again opening with a generic
        // unknown-error code.
        errorCodePatchHashMap.put("-303001", "未知的错误");
        errorCodePatchHashMap.put("-303002", "添加免认证策略失败");
        errorCodePatchHashMap.put("-303003", "设置免认证策略失败");
        errorCodePatchHashMap.put("-303004", "删除免认证策略失败");
        errorCodePatchHashMap.put("-303005", "参数非法");
        errorCodePatchHashMap.put("-303006", "ID或策略名称已经存在");
        errorCodePatchHashMap.put("-303007", "数量达到上限");
        errorCodePatchHashMap.put("-303008", "协议不合法");
        errorCodePatchHashMap.put("-303009", "免认证策略id不存在");
        errorCodePatchHashMap.put("-303010", "免认证策略名称禁止修改");

        // -304xxx covers user entries on the device; id collisions and name collisions have
        // separate codes.
        errorCodePatchHashMap.put("-304001", "未知错误");
        errorCodePatchHashMap.put("-304002", "添加用户失败");
        errorCodePatchHashMap.put("-304003", "设置用户失败");
        errorCodePatchHashMap.put("-304004", "删除用户失败");
        errorCodePatchHashMap.put("-304005", "参数非法");
        errorCodePatchHashMap.put("-304006", "用户数达到上限");
        errorCodePatchHashMap.put("-304007", "user id 已被使用");
        errorCodePatchHashMap.put("-304008", "用户名已被使用");
        errorCodePatchHashMap.put("-304009", "user id 不存在");
        errorCodePatchHashMap.put("-304010", "用户名禁止修改");

        // -305xxx covers the device list, the uci file, status and upgrade results; the codes are
        // sparse, so for example -305010 has no entry and get returns null for it.
        errorCodePatchHashMap.put("-305002", "服务器下发的设备列表中不存在当前设备");
        errorCodePatchHashMap.put("-305020", "uci文件设置失败");
        errorCodePatchHashMap.put("-305021", "未知状态");
        errorCodePatchHashMap.put("-305022", "升级失败");

        // The -210xxx block covers generic entry lookups and device matching; it is the last
        // group, so the map is complete once these puts have run.
        errorCodePatchHashMap.put("-210000", "条目不存在");
        errorCodePatchHashMap.put("-210001", "条目冲突");
        errorCodePatchHashMap.put("-210002", "未找到合适设备");


    }
}
