-- Declaration entries of the task centre (entity tam_declare_entry): fid = declaration id, one row per tax type.
CREATE TABLE t_tam_declare_entry (fentryid BIGINT PRIMARY KEY, fid BIGINT NOT NULL, fseq INT DEFAULT 0,
    ftaxtype VARCHAR(100) DEFAULT '', fbqybtse DECIMAL(23, 10) DEFAULT 0);
