/*
 * Locates the resource of one core type under the configured resource directory, unzipping a
 * same-named zip when the folder is missing. It takes the resource name from the first bin element
 * of the folder's conf.xml. The other constructors take the directory and name directly.
 */
package com.lanvatia.cube;

import com.lanvatia.AIConfig;
import com.lanvatia.core.CoreType;
import com.lanvatia.cube.output.FileResource;
import com.lanvatia.cube.util.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * <p>
 * 核心资源：在资源目录中定位（必要时解压）对应内核类型的资源
 * </p>
 */
public final class NativeResource extends FileResource {
	private static final String TAG = "NativeResource";
	private String url;
	private CoreType coreType;
	
	private AIConfig getConfig(){
		return AIConfig.getInstance();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
	}
	public CoreType getCoreType() {
		return coreType;
	}
	public void setCoreType(CoreType coreType) {
		this.coreType = coreType;
	}
	@Override
	public void setSize(long size) {
	}

	/**
	 * If coreType.getType() returns t and the resource directory is /res, it looks for /res/t;
	 * failing that, it unzips /res/t.zip into /res/t and deletes the zip. A null coreType, empty
	 * directory, missing zip or failed parse leaves resDir and resName unset.
	 */
	public NativeResource(CoreType coreType) {
		if (coreType != null) {
			setCoreType(coreType);
			String resDirectory = getConfig().getResDirectory();
			if(resDirectory!=null&&!"".equals(resDirectory)){
				File folder = new File(resDirectory,coreType.getType());
				
				//file.exists() 如果文件的存在返回true，否则返回false。
				if(folder==null||!folder.exists()){
					//如果文件夹不存在，则到该目录下查看是否有zip文件，如果有则进行解压，并删去原来的zip文件
					String formatName = String.format("%s.zip", coreType.getType());
					File zip = new File(resDirectory,formatName );
					// With neither folder nor zip present, the constructor returns with only
					// coreType set.
					if(zip==null||!zip.exists()){
						return;
					}else{
						try {
							// Unzip errors are printed and swallowed. The zip is deleted only
							// after unzip returns normally, and the folder check below decides
							// whether anything is read.
							FileHelper.unzip(new FileInputStream(zip), folder);
							zip.delete();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
				}
				if(folder!=null&&folder.exists()&&folder.isDirectory()){
					//读取文件夹中的 conf.xml 配置文件得到bin文件名
					File file = new File(folder,"conf.xml");
					try {
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(new FileInputStream(file));
						NodeList lstNode = document.getElementsByTagName("bin");
						// Only the first bin element is used; resDir is set together with resName,
						// so a conf.xml without bin leaves both unset.
						if(lstNode!=null&&lstNode.getLength()>0){
							String bin = lstNode.item(0).getTextContent();
							setResDir(folder.getAbsolutePath());
							setResName(bin);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public NativeResource(CoreType coreType, String resDir, String resName) {
		super(resDir, resName);
		setCoreType(coreType);
	}

	public NativeResource(CoreType coreType, String resDir, String resName,
			String url, long size) {
		super(resDir, resName);
		setCoreType(coreType);
		this.url = url;
		// Writes the inherited size field directly, since setSize in this class has an empty body.
		this.size = size;
	}

	@Override
	protected final Object clone() throws CloneNotSupportedException {
		// Always throws, so instances cannot be cloned.
		throw new CloneNotSupportedException();
	}

	@Override
	protected int delete() {
		return 0;
	}

	@Override
	protected boolean isExist() {
		return false;
	}

	@Override
	public String toString() {
		return "resDir:" + resDir + "" + "  name:" + resName;
	}
}
