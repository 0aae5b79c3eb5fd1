package com.lanvatia.cube.output;

/**
 * 文件资源描述的基类
 */
public abstract class AbsResource {
}
