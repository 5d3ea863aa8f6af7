// Stand-in for the HR layer's Excel export: writes a real .xlsx with Apache POI into the export folder
// (system property export.dir, default the temp folder) and returns its download path.
package kd.hr.hbp.business.servicehelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class HRExportDataHelper {
    public static File exportDir() { return new File(System.getProperty("export.dir", System.getProperty("java.io.tmpdir"))); }

    public static String getExportExcelUrl(String fileName, List<Map<String, Object>> data, List<HRExportHeadObject> heads) throws IOException {
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            Sheet sheet = workbook.createSheet();
            Row head = sheet.createRow(0);
            for (int c = 0; c < heads.size(); c++) {
                head.createCell(c).setCellValue(heads.get(c).getName());
            }
            for (int r = 0; r < data.size(); r++) {
                Row row = sheet.createRow(r + 1);
                for (int c = 0; c < heads.size(); c++) {
                    Object value = data.get(r).get(heads.get(c).getKey());
                    row.createCell(c).setCellValue(value == null ? "" : value.toString());
                }
            }
            exportDir().mkdirs();
            File file = File.createTempFile(fileName + "_", ".xlsx", exportDir());
            try (OutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
            return "download/" + file.getName();
        }
    }
}
