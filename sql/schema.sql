-- Tables and stored procedures that the library calls, in HSQLDB's SQL/PSM (close to DB2 SQL PL).
-- Each statement ends with a line holding only @.

CREATE TABLE ErrorCodes (
	ErrorCode VARCHAR(50) PRIMARY KEY,
	ErrorDescription VARCHAR(500)
)
@

-- One row an item of a list; key1..key3 are the texts of its ancestors, NULL above its level.
CREATE TABLE ChoiceList (
	list_name VARCHAR(100) NOT NULL,
	key1 VARCHAR(200),
	key2 VARCHAR(200),
	key3 VARCHAR(200),
	text VARCHAR(200) NOT NULL,
	val_string VARCHAR(1000),
	sort_order INT DEFAULT 0
)
@

CREATE PROCEDURE GetErrorCodes()
	READS SQL DATA DYNAMIC RESULT SETS 1
BEGIN ATOMIC
	DECLARE result CURSOR WITH RETURN FOR
		SELECT ErrorCode, ErrorDescription FROM ErrorCodes;
	OPEN result;
END
@

CREATE PROCEDURE GetChoiceListInOrder(IN p_list VARCHAR(100), IN p_key1 VARCHAR(200),
		IN p_key2 VARCHAR(200), IN p_key3 VARCHAR(200))
	READS SQL DATA DYNAMIC RESULT SETS 1
BEGIN ATOMIC
	DECLARE result CURSOR WITH RETURN FOR
		SELECT text, val_string FROM ChoiceList
		WHERE list_name = p_list AND key1 IS NOT DISTINCT FROM p_key1
			AND key2 IS NOT DISTINCT FROM p_key2 AND key3 IS NOT DISTINCT FROM p_key3
		ORDER BY sort_order;
	OPEN result;
END
@

CREATE PROCEDURE GetChoiceListValue(IN p_list VARCHAR(100), IN p_key VARCHAR(200))
	READS SQL DATA DYNAMIC RESULT SETS 1
BEGIN ATOMIC
	DECLARE result CURSOR WITH RETURN FOR
		SELECT val_string FROM ChoiceList
		WHERE list_name = p_list AND key1 IS NULL AND text = p_key;
	OPEN result;
END
@

CREATE PROCEDURE GetChoiceListValue(IN p_list VARCHAR(100), IN p_parent VARCHAR(200),
		IN p_key VARCHAR(200))
	READS SQL DATA DYNAMIC RESULT SETS 1
BEGIN ATOMIC
	DECLARE result CURSOR WITH RETURN FOR
		SELECT val_string FROM ChoiceList
		WHERE list_name = p_list AND key1 = p_parent AND key2 IS NULL AND text = p_key;
	OPEN result;
END
@

CREATE PROCEDURE GetChoiceListDisplay(IN p_list VARCHAR(100), IN p_value VARCHAR(1000))
	READS SQL DATA DYNAMIC RESULT SETS 1
BEGIN ATOMIC
	DECLARE result CURSOR WITH RETURN FOR
		SELECT text FROM ChoiceList
		WHERE list_name = p_list AND key1 IS NULL AND val_string = p_value;
	OPEN result;
END
@

CREATE PROCEDURE GetParameterValue(IN p_name VARCHAR(200))
	READS SQL DATA DYNAMIC RESULT SETS 1
BEGIN ATOMIC
	DECLARE result CURSOR WITH RETURN FOR
		SELECT val_string FROM ChoiceList
		WHERE list_name = 'SystemParameters' AND key1 IS NULL AND text = p_name;
	OPEN result;
END
@

CREATE PROCEDURE UpdateParameterValue(IN p_name VARCHAR(200), IN p_value VARCHAR(1000))
	MODIFIES SQL DATA
BEGIN ATOMIC
	UPDATE ChoiceList SET val_string = p_value
	WHERE list_name = 'SystemParameters' AND key1 IS NULL AND text = p_name;
END
@

-- Sample rows
INSERT INTO ErrorCodes VALUES ('E001', 'Documento no encontrado'), ('E002', 'Acceso denegado')
@

INSERT INTO ChoiceList (list_name, key1, key2, key3, text, val_string, sort_order) VALUES
	('SystemParameters', NULL, NULL, NULL, 'MaxResults', '100', 1),
	('SystemParameters', NULL, NULL, NULL, 'ObjectStore', 'OS1', 2),
	('Planilla Pages', NULL, NULL, NULL, '2024', '2024', 1),
	('Planilla Pages', '2024', NULL, NULL, 'Forma 480', '480', 1),
	('Planilla Pages', '2024', NULL, NULL, 'Forma 482', '482', 2),
	('Planilla Pages', '2024', 'Forma 480', NULL, 'Pagina 1', '1', 1),
	('Planilla Pages', '2024', 'Forma 480', NULL, 'Pagina 2', '2', 2),
	('Planilla Pages', '2024', 'Forma 482', NULL, 'Pagina 1', '1', 1)
@
